/*
 * Retrofit call for video info; the relative path is appended to the base URL's own path.
 */
package app.api.youtube;

import ee.syrenor.network.api.google.dto.YoutubeVideoInfoV3;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YoutubeApi {

    @GET("youtube/v3/videos")
    Call<YoutubeVideoInfoV3> getVideoInfo(@Query("id") String id, @Query("part") String part, @Query("key") String key);
}
