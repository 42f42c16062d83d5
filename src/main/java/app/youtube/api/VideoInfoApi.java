/*
 * Retrofit interface for one GET request to /get_video_info that passes the video ID as a query
 * parameter and returns the body as a String.
 */
package app.youtube.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoInfoApi {
    @GET("/get_video_info")
    Call<String> getVideoInfo(@Query("video_id") String videoId);
}
