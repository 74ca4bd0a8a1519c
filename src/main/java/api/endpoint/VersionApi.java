/*
 * Declares the single Retrofit call that reads the server API version from sys/version.
 */
package api.endpoint;

import com.zensatia.lib.rest.spec.ApiVersion;

import retrofit2.Call;
import retrofit2.http.GET;

public interface VersionApi {
    @GET("sys/version")
    Call<ApiVersion> getApiVersion();
}
