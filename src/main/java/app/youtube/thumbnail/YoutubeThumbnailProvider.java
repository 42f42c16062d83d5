package app.youtube.thumbnail;

import java.util.Arrays;

public final class YoutubeThumbnailProvider implements ThumbnailProvider {

    @Override
    public String getThumbnailUrl(String videoId) {
        String format = String.format("http://img.youtube.com/vi/%s/mqdefault.jpg", Arrays.copyOf(new Object[]{videoId}, 1));
        return format;
    }
}
