/*
 * Builds Retrofit services against the configured base URL. createRetrofitBuilder assembles an
 * OkHttp client with a 20 s read timeout, a 10 s connect timeout and the header interceptor, then
 * wraps it in a Retrofit that converts bodies with Gson. createOAuth2Service turns that Retrofit
 * into an AuthApi proxy.
 */
package api.client;

import app.config.AppConfig;
import api.endpoint.AuthApi;

import okhttp3.OkHttpClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class ServiceFactory {
    public static AuthApi createOAuth2Service(Map<String, String> headers) {
        Retrofit retrofit = createRetrofitBuilder(headers);
        return retrofit.create(AuthApi.class);
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit, so separate calls do not share a client.
     */
    public static Retrofit createRetrofitBuilder(Map<String, String> headers) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        httpClientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
        httpClientBuilder.connectTimeout(10000, TimeUnit.MILLISECONDS);

        // The interceptor keeps the same map object, so every request from this client carries its
        // entries at the time of sending.
        httpClientBuilder.addInterceptor(new AuthHeaderInterceptor(headers));

        OkHttpClient httpClient = httpClientBuilder.build();
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(AppConfig.BASE_URL())
                        .client(httpClient)
                        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        return builder.build();
    }
}
