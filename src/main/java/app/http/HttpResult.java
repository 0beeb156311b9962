/*
 * Wraps the outcome of one OkHttp call. setResponse keeps the response, reads its whole body as
 * UTF-8 text and parses that text into a JSONObject. loadBytes reads a body as raw bytes instead.
 * Code, header and success getters fall back to -100, null or false until a response is set. The
 * opt methods read keys from the parsed JSON and return defaults when the key is absent, so
 * setResponse must run before any of them.
 */
package app.http;

import java.nio.charset.Charset;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

import app.util2.Logger2;

public class HttpResult {
    private Response response = null;
    private String responseText = "";
    private byte[] responseBytes = null;
    private JSONObject responseJson = null;
    private Call call = null;

    public HttpResult() {
    }

    private String readBodyText(Response response) {
        if (response != null) {
            try {
                BufferedSource source = response.body().source();
                // Pulls the entire body into the source's buffer. The end-of-stream result of
                // request is ignored, so a short body is still read in full.
                source.request(Long.MAX_VALUE);
                Buffer body = source.buffer();
                // Reading from a clone leaves the buffered bytes unconsumed in the source.
                return body.clone().readString(Charset.forName("utf-8"));
            } catch (Exception e) {
                Logger2.log(e);
            }

        }
        return "";
    }

    private byte[] readBodyBytes(Response response) {
        if (response != null) {
            try {
                BufferedSource source = response.body().source();
                source.request(Long.MAX_VALUE);
                // Unlike readBodyText, this consumes the source; an empty array stands for a null
                // response or a failed read.
                return source.readByteArray();
            } catch (Exception e) {
                Logger2.log(e);
            }
        }

        return  new byte[0];
    }


    public String getHeader(String reponseHeaderName) {
        if(response != null){
            return response.header(reponseHeaderName);
        }
        return null;
    }

    public List<String> getHeaders(String reponseHeaderName) {
        if(response != null){
            return response.headers(reponseHeaderName);
        }
        return null;
    }

    public int getCode(){
        if(response != null){
            return  response.code();
        }
        // -100 can never be an HTTP status, so callers can tell that no response was set.
        return -100;
    }

    public Response getResponse() {
        return response;
    }

    public String getResponseText() {
        return responseText;
    }

    public byte[] getResponseBytes() {
        return this.responseBytes;
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    /**
     * The has check matters only for absent keys. A present key whose value is not numeric yields
     * JSONObject.optInt's 0, not the default.
     */
    public int optInt(String key, int defalt){
        if(this.responseJson != null){
            if(this.responseJson.has(key)){
                return this.responseJson.optInt(key);
            }
        }
        return defalt;
    }

    public String optString(String key){
        if(this.responseJson != null){
            if(this.responseJson.has(key)){
                return this.responseJson.optString(key);
            }
        }
        return "";
    }


    public boolean optBoolean(String key, boolean defalt){
        if(this.responseJson != null){
            if(this.responseJson.has(key)){
                return this.responseJson.optBoolean(key);
            }
        }
        return defalt;
    }

    public boolean isSuccessful(){
        if(this.response != null){
            return this.response.isSuccessful();
        }
        return false;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public void setResponse(Response response) {
        this.response = response;
        this.responseText = readBodyText(response);

        try {
            // An empty body or non-object text such as a JSON array throws here, so responseJson
            // is never null after setResponse.
            this.responseJson =  new JSONObject(responseText);
        } catch (Exception e) {
            Logger2.log(e);
            this.responseJson = new JSONObject();
        }
    }

    public void loadBytes(Response response){
        responseBytes = readBodyBytes(response);
    }

    public void setResponseJson(JSONObject responseJson) {
        this.responseJson = responseJson;
    }
}
