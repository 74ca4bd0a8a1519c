/*
 * Declares one Retrofit read, cinfo/search_source, returning the SearchSource for a locale with an
 * optional nocache flag.
 */
package api.endpoint;

import com.zensatia.lib.rest.spec.SearchSource;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchSourceApi {
    @GET("cinfo/search_source")
    Call<SearchSource> getSearchSource(@Query("locale") String locale, @Query(value="nocache") Boolean nocache);
}
