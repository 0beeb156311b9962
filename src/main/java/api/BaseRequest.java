package api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cashier SDK request: a JSON body naming a module, an action and the API version.
 */
public abstract class BaseRequest {

    protected abstract JSONObject buildRequest() throws JSONException;

    protected String getApiVersion() {
        return "1.0.0";
    }

    protected JSONObject buildRequestJson(String module, String action) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("module", module);
        json.put("action", action);
        json.put("version", getApiVersion());
        return json;
    }
}
