/*
 * Android attribute resource ids, with index constants that select entries of attrIds: 0 picks the
 * first and 1 the second.
 */
package app.ids;

public final class AttrIds {

    public static final int firstAttrIndex = 0;
    public static final int secondAttrIndex = 1;

    public static final int[] attrIds = {
            0x7f0402e6, 0x7f0402ea
    };
}
