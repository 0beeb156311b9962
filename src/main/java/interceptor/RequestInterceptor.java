package interceptor;

import java.io.IOException;

import app.carcontrol.CarInfoManager;
import app.session.UserInfoStore;
import common.StringUtils;
import request.ApiRequest;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs every request with the signed-in user's access token, and car-control requests
 * (ApiRequest.setNeedAuth) also with the command token. Both are read at send time, so a request
 * replayed after a token refresh carries the new token.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = UserInfoStore.getInstance().getAccessToken();
        if (!StringUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        Object tag = chain.request().tag();
        if (tag instanceof ApiRequest && ((ApiRequest) tag).isNeedAuth()) {
            builder.header("cmdToken", CarInfoManager.getInstance().getCmdToken());
        }
        return chain.proceed(builder.build());
    }
}
