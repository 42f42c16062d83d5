/*
 * Blends two packed ARGB colors for an Android value animation by splitting each into alpha, red,
 * green and blue bytes and interpolating every channel on its own. It then packs the four results
 * back into one int.
 */
package ee.quavodex.util;

import android.animation.TypeEvaluator;

// Interpolates each channel of two packed ARGB colors separately.
public class ArgbEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        // The mask after each shift keeps only one byte, so a negative packed color still yields
        // channels in 0..255.
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start plus the truncated fraction of its span. For example, alpha from
        // 0x00 to 0xff at fraction 0.5 gives 0 + (int)127.5 = 127, or 0x7f.
        return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
                (int)((startR + (int)(fraction * (endR - startR))) << 16) |
                (int)((startG + (int)(fraction * (endG - startG))) << 8) |
                (int)((startB + (int)(fraction * (endB - startB))));
    }
}
