/*
 * Builds the request body from the pair cashier and gentid through the base helper, and declares
 * API version 5.0.0.
 */
package request;

import org.json.JSONException;
import org.json.JSONObject;

import api.BaseRequest;

/**
 * 收银台 gentid 请求
 */
public class CashierGentidRequest extends BaseRequest {
    @Override
    protected String getApiVersion() {
        return "5.0.0";
    }

    @Override
    protected JSONObject buildRequest() throws JSONException {
        return buildRequestJson("cashier", "gentid");
    }
}
