/*
 * Turns a raw HTTP result into a BaseRespond and routes it to typed callbacks:
 * onSuccess(HttpResult) parses the response text, then calls onSuccess(T, msg) with the data when
 * the code is 200 and onFailure(BaseRespond) otherwise. Subclasses must implement the typed
 * success method, while both failure hooks do nothing unless overridden.
 */
package com.zalvolio.sitech.request;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.http.HttpResult;
import network.NetCallback;

public abstract class BaseCallBack<T> extends NetCallback {

    /**
     * 返回对象为正确返回值时
     *
     * @param baseRespond 数据对象
     * @param msg         返回信息
     */
    private void handleSuccess(BaseRespond<T> baseRespond, String msg) {
        onSuccess(baseRespond.getData(), msg);
    }

    /**
     * 成功回调
     *
     * @param object 数据对象
     * @param msg    返回信息
     */
    protected abstract void onSuccess(T object, String msg);

    /**
     * 错误信息回调
     *
     * @param respond 解析出的返回对象，可能为null
     */
    protected void onFailure(BaseRespond respond) {

    }

    @Override
    public void onFailure(Exception e) {
    }

    @Override
    public void onSuccess(HttpResult responseInfo) {
        // A missing result or body ends here without calling either callback.
        if (responseInfo == null || responseInfo.getResponseText() == null) {
            return;
        }
        BaseRespond baseRespond;
        // For an anonymous subclass such as new BaseCallBack<User>(){}, the generic superclass
        // carries User, so the body is parsed as BaseRespond<User> and getData() yields a User;
        // without a type argument it falls back to untyped parsing.
        Type salary = getClass().getGenericSuperclass();
        if (salary instanceof ParameterizedType) {
            Class<BaseRespond> baseRespondClass = BaseRespond.class;
            ParameterizedType parameter = (ParameterizedType) salary;
            Type[] parZ = parameter.getActualTypeArguments();
            //1 单层转化为 BaseRespond<XXX>
            ParameterizedTypeImpl parameterizedTypeImpl = new ParameterizedTypeImpl(baseRespondClass, new Type[]{parZ[0]});
            baseRespond = new Gson().fromJson(responseInfo.getResponseText(), parameterizedTypeImpl);
        } else {
            //2 直接转型为 BaseRespond
            baseRespond = BaseRespond.parse(responseInfo.getResponseText());
        }
        //按返回码分发结果
        if (baseRespond != null && baseRespond.getCode() == 200) {
            handleSuccess(baseRespond, baseRespond.getMsg());
        } else {
            // Reached for any code other than 200 and also when parsing returned null, which is
            // why the argument may be null.
            onFailure(baseRespond);
        }
    }
}
