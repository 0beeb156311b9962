/*
 * Builds the request body from the pair sdkConfig and obtain with the base helper, overriding the
 * API version to 5.0.0.
 */
package request;

import org.json.JSONException;
import org.json.JSONObject;

import api.BaseRequest;

/**
 * 获取 SDK 配置
 */
public class SdkConfigObtainRequest extends BaseRequest {
    @Override
    protected String getApiVersion() {
        return "5.0.0";
    }

    @Override
    protected JSONObject buildRequest() throws JSONException {
        return buildRequestJson("sdkConfig", "obtain");
    }
}
