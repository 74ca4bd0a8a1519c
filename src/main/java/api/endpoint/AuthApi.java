/*
 * Declares the authentication endpoints. authenticate posts a grant type, username and password as
 * form fields to auth and expects an AccessToken, and me reads the account at auth/me.
 */
package api.endpoint;

import com.zensatia.lib.rest.spec.AccessToken;
import com.zensatia.lib.rest.spec.Account;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AuthApi {
    /**
     * Requests an access token using form-encoded credentials.
     * @return AccessToken object
     */
    @FormUrlEncoded
    @POST("auth")
    Call<AccessToken> authenticate(
            @Field("grant_type") String grantType,
            @Field("username") String username,
            @Field("password") String password);

    @GET("auth/me")
    Call<Account> me();
}
