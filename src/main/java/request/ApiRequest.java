package request;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * One HTTP request as NetClient sends it: URL, verb, parameters (form body or query string), an
 * optional raw JSON body and optional files for a multipart upload.
 */
public class ApiRequest {

    /**
     * Upload type for video files; any other type uploads the files as images.
     */
    public static final int TYPE_UPLOAD = 1;

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String url;
    private String method = "GET";
    private final List<Object[]> params = new ArrayList<>();
    private String jsonBody;
    private ArrayList<String> files;
    private boolean multipart;
    private int uploadType;
    private boolean needAuth;
    private boolean encrypted;
    private String tag;
    // the query string buildUrlWithParams last appended, so a request sent again is not doubled
    private String query;

    public ApiRequest() {
    }

    public ApiRequest(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.query = null;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /**
     * A List value adds the key once per element; any other value is sent as its string form.
     */
    public void put(String key, Object value) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                params.add(new Object[]{key, item});
            }
        } else {
            params.add(new Object[]{key, value});
        }
    }

    /**
     * The parameters url-encoded as key=value pairs joined by '&'.
     */
    public StringBuilder getBodyBuilder() {
        StringBuilder builder = new StringBuilder();
        for (Object[] param : params) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(param[0])).append('=').append(encode(param[1]));
        }
        return builder;
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void buildUrlWithParams() {
        if (query != null) {
            url = url.substring(0, url.length() - query.length());
        }
        String params = getBodyBuilder().toString();
        query = params.isEmpty() ? "" : (url.contains("?") ? "&" : "?") + params;
        url = url + query;
    }

    /**
     * A raw JSON body is sent as application/json, anything else as a form.
     */
    public RequestBody createRequestBody(String content) {
        return RequestBody.create(hasJsonBody() ? JSON : FORM, content == null ? "" : content);
    }

    public boolean hasJsonBody() {
        return jsonBody != null;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public boolean hasMultipartBody() {
        return multipart && files != null;
    }

    /**
     * The parameters as form fields plus each file as a "file" part.
     */
    public MultipartBody getMultipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Object[] param : params) {
            builder.addFormDataPart(String.valueOf(param[0]), param[1] == null ? "" : String.valueOf(param[1]));
        }
        MediaType type = MediaType.parse(uploadType == TYPE_UPLOAD ? "video/*" : "image/*");
        for (String path : files) {
            File file = new File(path);
            builder.addFormDataPart("file", file.getName(), RequestBody.create(type, file));
        }
        return builder.build();
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Marks a car-control request: RequestInterceptor adds the command token to it.
     */
    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
