package com.zalvolio.sitech.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvolio.sitech.request.BaseRespond;
import com.zalvolio.sitech.request.ParameterizedTypeImpl;

import java.lang.reflect.Type;

import app.util2.Logger2;

/**
 * Json 解析工具
 */
public class GsonUtils {
    private GsonUtils() {
    }

    private static final String TAG = "com.zalvolio.sitech.util.c0";

    // 序列化时保留 null 值的 Gson
    private static Gson nullSerializingGson = createNullSerializingGson();

    /**
     * 创建序列化时保留 null 值的 Gson
     *
     * @return
     */
    public static final Gson createNullSerializingGson() {
        return buildGson(true);
    }

    private static final Gson defaultGson = buildGson(false);

    private static Gson buildGson(final boolean serializeNulls) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        if (serializeNulls) {
            gsonBuilder.serializeNulls();
        }
        return gsonBuilder.create();
    }

    /**
     * 解析实际的基础对象
     *
     * @param responseBody
     * @param typeArguments
     * @return
     */
    public static BaseRespond parseRespond(String responseBody, Type[] typeArguments) {
        ParameterizedTypeImpl parameterizedTypeImpl = new
                ParameterizedTypeImpl(BaseRespond.class, new Type[]{typeArguments[0]});
        return new Gson().fromJson(responseBody, parameterizedTypeImpl);
    }


    public static final Gson getNullSerializingGson() {
        return nullSerializingGson;
    }

    /**
     * 描述：根据serializeNulls判断返回的gson值.
     *
     * @param serializeNulls true 时返回序列化 null 值的gson||false 时返回不序列化 null 值的gson
     * @return the gson
     */
    public static final Gson getGson(final boolean serializeNulls) {
        return serializeNulls ? nullSerializingGson : defaultGson;
    }


    /**
     * 描述：jsonStr转成自定义的对象
     *
     * @param <T>          the generic type
     * @param jsonStr      the json str
     * @param customObject the custom object
     * @return the t
     */
    public static <T> T fromJson(String jsonStr, Class<T> customObject) {
        try {
            return nullSerializingGson.fromJson(jsonStr,
                    customObject);
        } catch (Exception ex) {
            Logger2.log(TAG, ex.getMessage());
        }
        return null;
    }


    public static final String toJson(final Object object) {
        return toJsonWithNulls(object, true);
    }

    /**
     * 描述：转换成json字符串
     *
     * @param object         the object to serialise
     * @param serializeNulls 是否序列化 null 值
     * @return the string
     */
    public static final String toJsonWithNulls(final Object object, final boolean serializeNulls) {
        return (serializeNulls ? nullSerializingGson : defaultGson).toJson(object);
    }
}
