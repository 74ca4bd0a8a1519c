/*
 * Declares the account endpoints as a Retrofit interface, each method mapping to an HTTP verb and
 * a path under accounts/. The {id} and {userId} segments are filled from the path argument, and
 * bodies are serialized by the converter of the Retrofit that creates the proxy. Calls come back
 * unexecuted, and the caller runs them with execute or enqueue.
 */
package api.endpoint;

import com.zensatia.lib.rest.spec.Account;
import com.zensatia.lib.rest.spec.CheckDevRequest;
import com.zensatia.lib.rest.spec.ExpireResult;
import com.zensatia.lib.rest.spec.FavCounts;
import com.zensatia.lib.rest.spec.PutHomeMainContentRequest;
import com.zensatia.lib.rest.spec.TimeInfo;
import com.zensatia.lib.rest.spec.WResult;

import retrofit2.http.PUT;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AccountApi {
    @GET("accounts/{id}")
    Call<Account> get(@Path(value = "id") String id);

    @POST("accounts/add")
    Call<WResult> register(@Body Account account);

    @PUT("accounts/{id}")
    Call<WResult> update(@Path(value = "id") String id, @Body Account account);

    @DELETE("accounts/{id}")
    Call<WResult> delete(@Path(value = "id") String id);

    @GET("accounts/favCounts")
    Call<FavCounts> favCounts();

    @GET("accounts/check/{userId}")
    Call<WResult> checkUserId(@Path(value = "userId") String userId);

    /**
     * This POST sends no body, and the result arrives as an ExpireResult rather than a WResult.
     */
    @POST("accounts/checkExpireTime")
    Call<ExpireResult> checkExpireTime();

    @POST("accounts/checkDevice")
    Call<WResult> checkDevice(@Body CheckDevRequest request);

    @POST("accounts/putHomeMain")
    Call<WResult> putHomeMain(@Body PutHomeMainContentRequest request);

    /**
     * The timeinfo path serves three verbs: PUT with no body, POST with a TimeInfo body, and GET
     * with none. Each is declared to answer with a TimeInfo.
     */
    @PUT("accounts/timeinfo")
    Call<TimeInfo> clearRewardInfo();

    @POST("accounts/timeinfo")
    Call<TimeInfo> checkTimeInfo(@Body TimeInfo timeInfo);

    @GET("accounts/timeinfo")
    Call<TimeInfo> getTimeInfo();

    /**
     * Neither DELETE below takes an argument, so the target is whatever the server ties to the
     * request's headers.
     */
    @DELETE("accounts/fav")
    Call<WResult> deleteAllFavs();

    @DELETE("accounts/leave")
    Call<WResult> leave();
}
