package app.markus.video;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ee.syrenor.network.api.markus.dto.Video;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSorterTest {

    @Test
    public void trailersComeFirstThenByLocation() {
        ArrayList<Video> videos = new Gson().fromJson("[{\"VideoType\":1,\"Location\":\"a\"},"
                + "{\"VideoType\":9,\"Location\":\"z\"},{\"VideoType\":9,\"Location\":\"b\"},"
                + "{\"VideoType\":5,\"Location\":\"0\"}]", new TypeToken<ArrayList<Video>>() {}.getType());
        VideoSorter.sortVideos(videos);
        StringBuilder order = new StringBuilder();
        for (Video v : videos) order.append(v.getLocation());
        assertEquals("bza0", order.toString());
    }
}
