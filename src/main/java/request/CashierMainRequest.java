/*
 * Builds the request body from the pair cashier and main through the base helper, keeping whatever
 * API version BaseRequest supplies.
 */
package request;

import org.json.JSONException;
import org.json.JSONObject;

import api.BaseRequest;

/**
 * 收银台首页
 */

public class CashierMainRequest extends BaseRequest {
    @Override
    protected JSONObject buildRequest() throws JSONException {
        return buildRequestJson("cashier", "main");
    }
}
