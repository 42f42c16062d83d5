package ee.quavodex.util;

import android.widget.ImageView;

/**
 * An image target that reports a fixed size when one is given,
 * otherwise the size of the wrapped view.
 */
public class FixedSizeImageTarget extends b.c.a.b.n.b_2 {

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
    public int e() {
        // A size of 0 means "not fixed" and falls back to the size from the superclass; width and
        // height fall back independently.
        if (width == 0) {
            return super.e();
        }
        return width;
    }

    @Override
    public int c() {
        if (height == 0) {
            return super.c();
        }
        return height;
    }
}
