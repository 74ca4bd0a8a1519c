/*
 * Adds a fixed set of headers to every outgoing OkHttp request. The map given at construction is
 * kept by reference and read on each call, and each entry is added to a rebuilt copy of the
 * request before the chain proceeds.
 */
package api.client;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

public class AuthHeaderInterceptor implements Interceptor {
    private Map<String, String> headers;

    public AuthHeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a key already on the request ends up with two
        // values.
        for(String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        return chain.proceed(builder.build());
    }

}
