package ee.quavodex.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * An image target that reports a fixed size when one is given,
 * otherwise the size of the wrapped view.
 */
public class FixedSizeImageTarget extends ImageViewAware {

    private int width = 0;
    private int height = 0;

    /**
     * Create a target that renders itself into the provided image view.
     */
    public FixedSizeImageTarget(ImageView imageView) {
        super(imageView);
    }

    /**
     * Passing 0 for either dimension keeps the superclass value for that dimension only.
     */
    public FixedSizeImageTarget(ImageView imageView, int width, int height) {
        super(imageView);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        // A size of 0 means "not fixed" and falls back to the size from the superclass; width and
        // height fall back independently.
        if (width == 0) {
            return super.getWidth();
        }
        return width;
    }

    @Override
    public int getHeight() {
        if (height == 0) {
            return super.getHeight();
        }
        return height;
    }
}
