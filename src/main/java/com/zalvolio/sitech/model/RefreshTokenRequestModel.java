/*
 * Holds an ApiRequest and its callback; excute sends the request through BaseApi according to its
 * HTTP method.
 */
package com.zalvolio.sitech.model;

import app.api.BaseApi;

import request.ApiRequest;

import common.ResultCallback;

public class RefreshTokenRequestModel {
    ResultCallback baseBribery;
    ApiRequest request;

    public void excute() {
        // Only "GET", "POST" and "DELETE" are sent; any other method does nothing and the callback
        // is not called here. A null request or method throws, so both setters must be called
        // first.
        switch (request.getMethod()) {
            case "GET":
                BaseApi.sendRequest(request, baseBribery);
                break;
            case "POST":
                BaseApi.postWithCallback(request, baseBribery);
                break;
            case "DELETE":
                BaseApi.deleteWithCallback(request, baseBribery);
                break;
            default:
                break;
        }
    }

    public ResultCallback getBaseBribery() {
        return baseBribery;
    }

    public ApiRequest getRequest() {
        return request;
    }

    public void setBaseBribery(ResultCallback baseBribery) {
        this.baseBribery = baseBribery;
    }

    public void setRequest(ApiRequest request) {
        this.request = request;
    }
}
