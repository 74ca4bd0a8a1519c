/*
 * Declares the Retrofit endpoints under cexpressions/: one expression group by id, a paged and
 * filtered list, favouriting, the expression for a given moment, and the category names for a
 * type. None of these reads takes a nocache flag.
 */
package api.endpoint;

import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.Expression;
import com.zensatia.lib.rest.spec.ExpressionGroup;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.Page;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ExpressionApi {
    @GET("cexpressions/{id}")
    Call<ExpressionGroup> get(@Path(value = "id") String id, @Query("locale") String locale);

    /**
     * Seven positional parameters, with offset and limit paging a Page of groups. A null argument
     * drops that filter from the URL.
     */
    @GET("cexpressions/list")
    Call<Page<ExpressionGroup>> list(
            @Query("locale") String locale,
            @Query("type") String type,
            @Query("category") String category,
            @Query(value = "search_keyword") String searchKeyword,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query(value = "includeFav") Boolean includeFav);

    @POST("cexpressions/fav")
    Call<ContentFavoriteInfo> fav(@Body FavRequest request);

    /**
     * today answers with a single Expression, not a group, chosen by locale and the dateTime
     * string passed as given.
     */
    @GET("cexpressions/today")
    Call<Expression> today(@Query("locale") String locale, @Query(value = "dateTime") String datetime);

    @GET("cexpressions/categories")
    Call<List<String>> categories(@Query("locale") String locale, @Query(value = "type") String type);

}
