/*
 * Declares the Retrofit endpoints under ccontents/: fetching one content or a paged list,
 * categories and home sections, and posting favourite, free, error and state-change requests.
 * Query parameters are boxed types, so a caller can pass null to leave one out, since Retrofit
 * skips null query values.
 */
package api.endpoint;

import com.zensatia.lib.rest.spec.Category;
import com.zensatia.lib.rest.spec.ChangeStateRequest;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.ErrorRequest;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.FreeRequest;
import com.zensatia.lib.rest.spec.HomeSection;
import com.zensatia.lib.rest.spec.Page;
import com.zensatia.lib.rest.spec.WResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContentApi {
    /**
     * The locale and nocache query values ride along with the id path segment, and either can be
     * null to omit it.
     */
    @GET("ccontents/{id}")
    Call<Content> get(
            @Path(value="id") String id,
            @Query("locale") String locale,
            @Query(value="nocache") Boolean nocache);

    /**
     * There are fourteen positional parameters, all optional filters, with offset and limit paging
     * the result wrapped in Page. Arguments at each call site must follow this exact order,
     * because several neighbours share a type and a swap would still compile.
     */
    @GET("ccontents/list")
    Call<Page<Content>> list(
            @Query("locale") String locale,
            @Query(value="search_keyword") String keyword,
            @Query(value="search_langs") String searchLangs,
            @Query(value="search_tags") String searchTags,
            @Query("free") Boolean free,
            @Query("orderBy") String orderBy,
            @Query(value="orderReverse") Boolean orderReverse,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query(value="includeFav") Boolean includeFav,
            @Query(value="subtitle_locales") String subtitleLocales,
            @Query(value="nocache") Boolean nocache,
            @Query(value="state") String state,
            @Query(value="error") Boolean error);

    @POST("ccontents/fav")
    Call<ContentFavoriteInfo> fav(@Body FavRequest request);

    @POST("ccontents/free")
    Call<WResult> reportFree(@Body FreeRequest request);

    /**
     * Categories come back as Category objects here, whereas ScriptContentApi and ExpressionApi
     * return plain strings.
     */
    @GET("ccontents/categories")
    Call<List<Category>> categories(@Query("locale") String locale, @Query(value="nocache") Boolean nocache);

    /**
     * Home sections accept the same state and error filters as list, plus includeFree and a langs
     * string.
     */
    @GET("ccontents/home")
    Call<List<HomeSection>> home(
            @Query("locale") String locale,
            @Query(value="langs") String langs,
            @Query("nocache") Boolean nocache,
            @Query("includeFree") Boolean includeFree,
            @Query(value="state") String state,
            @Query(value="error") Boolean error
    );

    @POST("ccontents/error")
    Call<WResult> reportError(@Body ErrorRequest request);

    /**
     * changeState and the two reports above are POSTs whose outcome is a WResult.
     */
    @POST("ccontents/changeState")
    Call<WResult> changeState(@Body ChangeStateRequest request);

}
