/*
 * Sends one batch of trace records as an HTTP POST and reports the outcome through a callback.
 * postTrace builds the URL from a host, chosen by a system property or the manager's debug flag,
 * plus a path for the numeric event id. It applies the caller's headers plus JSON content headers,
 * writes the records as one JSON array and reads the reply. A 2xx reply goes to onSuccess as UTF-8
 * text; any other status or thrown exception goes to onError. The call blocks the calling thread
 * while connecting, writing and reading.
 */
package net.lorrivex;

import com.talririx.trace.TraceManager;
import com.talririx.trace.event.EventRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.util2.Logger2;

public class TraceClient {
    private static final String TEST_BASE_URL = "https://qa-cloud-api.vendor.example";
    private static final String PROD_BASE_URL = "https://cloud-api.vendor.example";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 10000;
    private static final String METHOD_POST = "POST";

    /**
     * Adds to the caller's map before copying it onto the connection, overwriting any Content-Type
     * or accept the caller set; an unmodifiable map makes put throw, which postTrace reports
     * through onError.
     */
    private static void applyHeaders(HttpURLConnection conn, Map<String, String> headers) {
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("accept", "application/json");
        for (Map.Entry<String, String> next : headers.entrySet()) {
            conn.setRequestProperty(next.getKey(), next.getValue());
        }
    }

    private static void writeBody(OutputStream outputStream, List<String> list) throws IOException, JSONException {
        // Joins the list with the standard collection toString, so two elements {"a":1} and
        // {"b":2} become [{"a":1}, {"b":2}]. That text is then parsed and reserialized, so each
        // element must be JSON text. getBytes uses the platform default charset.
        outputStream.write(new JSONArray(list.toString()).toString().getBytes());
        outputStream.flush();
    }

    private static String buildPath(int eventName) {
        return EventRegistry.getUrlPath(eventName);
    }

    public static void postTrace(int eventName, List<String> list, Map<String, String> headers, TraceCallback reportCallback) {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            // TraceManager.debug selects the QA host, unless the "sitech.server" property names a
            // backend stand-in (plain http). The path for eventName comes from EventRegistry.
            String baseUrl = System.getProperty("sitech.server", TraceManager.debug ? TEST_BASE_URL : PROD_BASE_URL);
            httpURLConnection = (HttpURLConnection) new URL(new StringBuilder(baseUrl)
                    .append(buildPath(eventName)).toString()).openConnection();
            httpURLConnection.setRequestMethod(METHOD_POST);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            httpURLConnection.setReadTimeout(READ_TIMEOUT_MS);
            applyHeaders(httpURLConnection, headers);
            // Getting the output stream connects, so every request property must be set before
            // this line.
            outputStream = httpURLConnection.getOutputStream();
            writeBody(outputStream, list);

            // Any status from 200 to 299 counts as success, so 204 reaches onSuccess with an empty
            // string. A 404 yields "ResponseCode = 404" plus the response message, without reading
            // the error body.
            if (httpURLConnection.getResponseCode() < 200 || httpURLConnection.getResponseCode() >= 300) {
                StringBuilder error = new StringBuilder();
                error.append("ResponseCode = ").append(httpURLConnection.getResponseCode());
                error.append('\n');
                error.append(" ResponseMessage = ").append(httpURLConnection.getResponseMessage());
                reportCallback.onError(error.toString());
                return;
            }
            inputStream = httpURLConnection.getInputStream();
            // Reads in 2048-byte chunks until end of stream and decodes the whole body as UTF-8.
            byte[] tempData = new byte[2048];
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            while (true) {
                int len =
                        inputStream.read(tempData);
                if (len == -1) {
                    break;
                }
                response.write(Arrays.copyOf(tempData, len), 0, len);
            }
            reportCallback.onSuccess(new String(response.toByteArray(), Charset.forName("utf-8")));
        } catch (Exception e) {
            // getMessage can be null, so onError may receive null.
            reportCallback.onError(e.getMessage());
        } finally {
            // Close failures only go to the log; the callback has already been called by this
            // point.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e2) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("TraceClient exception->");
                stringBuilder.append(e2.getMessage());
                Logger2.log(stringBuilder.toString());
            }
        }
    }

    public interface TraceCallback {
        void onSuccess(String response);

        void onError(String error);
    }
}
