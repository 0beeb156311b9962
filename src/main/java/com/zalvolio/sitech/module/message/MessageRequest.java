/*
 * Wraps four MainApi calls: message counts, mark read, system message pages and community
 * interaction pages. Each call parses the HttpResult response text with GsonUtils into a bean and
 * reports back through this class's own two-method ResultCallback. Transport failures from MainApi
 * become onFailure, while each success path decides for itself what counts as usable data. Every
 * call checks the caller's callback for null first, so passing null only sends the request.
 */
package com.zalvolio.sitech.module.message;

import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.bean.MessageList4BBSBean;
import com.zalvolio.sitech.model.bean.MessageListBean;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.MainApi;

import app.http.HttpResult;

public class MessageRequest {
    /**
     * Takes a raw ResultCallback and passes it the inner data object, which MessageBoxActivity
     * reads as a MessageBoxBean.
     */
    public static void loadMessageBox(final ResultCallback callback) {
        MainApi.getMessageStat(new common.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof HttpResult) {
                    HttpResult obj = (HttpResult) result;
                    MessageBean data = (MessageBean) GsonUtils.fromJson(obj.getResponseText(), MessageBean.class);
                    // Success needs both a parsed body and code 200; an unparseable body or any
                    // other code becomes onFailure, and a result that is not an HttpResult
                    // produces no callback at all.
                    if (data != null&&obj.getCode()==200) {
                        if (callback != null) {
                            callback.onSuccess(data.data);
                        }


                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);

                if (callback != null) {
                    callback.onFailure();
                }
            }

        });

    }

    /**
     * type selects what is marked read: MessageBoxActivity sends 0, and SystemMessageListActivity
     * sends its category's msgType.
     */
    public static void markRead(int type, final ResultCallback<BaseBean> callback) {
        MainApi.getMessageBox(type, new common.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof HttpResult) {
                    HttpResult obj = (HttpResult) result;
                    BaseBean data = GsonUtils.fromJson(obj.getResponseText(), BaseBean.class);
                    if (callback != null) {
                        // No code or content check is made here, so whatever GsonUtils returns,
                        // null included, goes to onSuccess and callers must handle a null bean.
                        callback.onSuccess(data);
                    }

                }
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);

                if (callback != null) {
                    callback.onFailure();
                }
            }

        });

    }

    /**
     * page is the page index that SystemMessageListActivity tracks, starting at 1; success
     * requires a parsed body with non-null data, whatever the response code.
     */
    public static void loadMessages(int type, int page, final ResultCallback<MessageListBean> callback) {
        MainApi.getMessageList(type, page, new common.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof HttpResult) {
                    HttpResult obj = (HttpResult) result;
                    MessageListBean data = GsonUtils.fromJson(obj.getResponseText(), MessageListBean.class);
                    if (callback != null) {
                        if(data!=null && data.data!=null){
                            callback.onSuccess(data);
                        }else{
                            callback.onFailure();
                        }

                    }

                }
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                if (callback != null) {
                    callback.onFailure();
                }
            }

        });
    }

    /**
     * Mirrors loadMessages for the community interaction list, using the MessageList4BBSBean shape
     * and the same non-null data rule.
     */
    public static void loadBbsMessages(int type, int page, final ResultCallback<MessageList4BBSBean> callback) {
        MainApi.getInteractMessages(type, page, new common.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof HttpResult) {
                    HttpResult obj = (HttpResult) result;
                    MessageList4BBSBean data = GsonUtils.fromJson(obj.getResponseText(), MessageList4BBSBean.class);
                    if (callback != null) {
                        if(data!=null && data.data!=null){

                            callback.onSuccess(data);
                        }else{
                            callback.onFailure();
                        }

                    }

                }
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                if (callback != null) {
                    callback.onFailure();
                }
            }

        });
    }


    /**
     * onFailure carries no detail, so callers cannot tell a transport error from an unusable body.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFailure();
    }
}
