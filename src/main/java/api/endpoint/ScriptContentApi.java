/*
 * Declares the Retrofit endpoints under cscontents/: single fetch, paged list, favourite, free and
 * error reports, plus lists of category and subcategory names as strings. Null arguments for the
 * boxed query parameters are left off the request URL.
 */
package api.endpoint;

import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.ErrorRequest;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.FreeRequest;
import com.zensatia.lib.rest.spec.Page;
import com.zensatia.lib.rest.spec.ScriptContent;
import com.zensatia.lib.rest.spec.WResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScriptContentApi {

    /**
     * Unlike ContentApi.get, this single fetch sends no locale.
     */
    @GET("cscontents/{id}")
    Call<ScriptContent> get(
            @Path(value="id") String id,
            @Query(value="nocache") Boolean nocache);

    /**
     * There are eleven positional filters. Compared with ContentApi.list, this adds a category
     * filter but has no language, subtitle, state or error filter, so calls cannot be copied
     * between the two unchanged.
     */
    @GET("cscontents/list")
    Call<Page<ScriptContent>> list(
            @Query("locale") String locale,
            @Query(value="search_keyword") String keyword,
            @Query(value="search_tags") String searchTags,
            @Query("free") Boolean free,
            @Query(value="category") String category,
            @Query("orderBy") String orderBy,
            @Query(value="orderReverse") Boolean orderReverse,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query(value="includeFav") Boolean includeFav,
            @Query(value="nocache") Boolean nocache);

    @POST("cscontents/fav")
    Call<ContentFavoriteInfo> fav(@Body FavRequest request);

    @POST("cscontents/free")
    Call<WResult> reportFree(@Body FreeRequest request);

    @GET("cscontents/categories")
    Call<List<String>> categories(@Query("locale") String locale, @Query(value="nocache") Boolean nocache);

    /**
     * Subcategories are read separately from categories, as flat strings with the same locale and
     * nocache parameters.
     */
    @GET("cscontents/subcategories")
    Call<List<String>> subCategories(@Query("locale") String locale, @Query(value="nocache") Boolean nocache);

    @POST("cscontents/error")
    Call<WResult> reportError(@Body ErrorRequest request);

}
