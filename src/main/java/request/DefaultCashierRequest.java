/*
 * Produces the same body as the cashier main request, from the pair cashier and main, with the
 * base API version.
 */
package request;

import org.json.JSONException;
import org.json.JSONObject;

import api.BaseRequest;

/**
 * 收银台首页
 */

public class DefaultCashierRequest extends BaseRequest {
    @Override
    protected JSONObject buildRequest() throws JSONException {
        return buildRequestJson("cashier", "main");
    }
}
