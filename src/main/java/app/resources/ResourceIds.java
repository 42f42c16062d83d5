/*
 * Holds a fixed table of integer arrays together with named integer positions into them. Each
 * scalar constant is meant to be read as an index into one of the arrays, so a caller combines an
 * array with one of its index constants to pick out a single stored value. Every value is set
 * once, in the static initializer, when the class is first initialized; after that the class has
 * no behaviour of its own. The only link between scalars and arrays is positional, which makes the
 * order of entries inside each array part of the contract.
 */
package app.resources;

/**
 * Declared final so it cannot be subclassed. Every member is static, so callers read it through
 * the class name and never need an instance.
 */
public final class ResourceIds
{
    /**
     * Each scalar field is declared without an initializer and assigned in the static block below.
     * Because of that, under the Java language rules these fields are not compile-time constants.
     * Other classes read their values at run time instead of copying them in, and none of them can
     * serve as a case label in a switch statement. Across the static block, each assigned value
     * matches the digits that end the field's name.
     */
    public static final int attrsSixIndex3;
    /**
     * Position 116 in the 125-entry attrsLarge array, whose valid positions run from 0 to 124.
     * Reading attrsLarge[attrsLargeIndex116] returns the 117th listed value, since counting starts
     * at zero.
     */
    public static final int attrsLargeIndex116;
    public static final int attrsTwentyThreeIndex3;
    public static final int attrsTwentyNineIndex5;
    public static final int attrsThree2Index2;
    public static final int attrsSixIndex4;
    public static final int attrsLargeIndex117;
    public static final int attrsTwentyThreeIndex4;
    public static final int attrsTwentyNineIndex6;
    public static final int attrsSixIndex5;
    public static final int attrsLargeIndex118;
    public static final int attrsTwentyThreeIndex5;
    public static final int attrsTwentyNineIndex7;
    public static final int attrsThreeBIndex0;
    public static final int attrsLargeIndex119;
    public static final int attrsTwentyThreeIndex6;
    public static final int attrsThreeBIndex1;
    public static final int attrsEightIndex0;
    public static final int attrsLargeIndex120;
    public static final int attrsTwentyThreeIndex7;
    public static final int attrsTwentyTwoIndex0;
    public static final int attrsThreeBIndex2;
    public static final int attrsEightIndex1;
    public static final int attrsLargeIndex121;
    public static final int attrsTwentyThreeIndex8;
    public static final int attrsTwentyTwoIndex1;
    public static final int attrsEightIndex2;
    public static final int attrsLargeIndex122;
    public static final int attrsTwentyThreeIndex9;
    public static final int attrsTwentyTwoIndex2;
    public static final int attrsEightIndex3;
    public static final int attrsLargeIndex123;
    public static final int attrsTwentyThreeIndex10;
    public static final int attrsTwentyTwoIndex3;
    public static final int attrsEightIndex4;
    /**
     * Position 124 is the last slot of attrsLarge, because that array lists exactly 125 values.
     * Inserting a value anywhere before it would move this slot's value to 125 and leave this
     * constant pointing at a different entry.
     */
    public static final int attrsLargeIndex124;
    public static final int attrsTwentyThreeIndex11;
    public static final int attrsTwentyTwoIndex5;
    public static final int attrsEightIndex5;
    public static final int attrsTwentyThreeIndex12;
    public static final int attrsTwentyTwoIndex6;
    public static final int attrsEightIndex6;
    /**
     * attrsOneB holds a single entry, so 0 is its only valid position and any other index would
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final int attrsOneBIndex0;
    public static final int attrsTwentyThreeIndex13;
    public static final int attrsTwentyTwoIndex12;
    public static final int attrsEightIndex7;
    public static final int attrsTwentyThreeIndex14;
    public static final int attrsTwentyTwoIndex16;
    public static final int attrsFourCIndex0;
    public static final int attrsTwentyThreeIndex15;
    public static final int attrsTwentyTwoIndex17;
    public static final int attrsFourIndex1;
    public static final int attrsFourCIndex1;
    public static final int attrsTwentyThreeIndex16;
    public static final int attrsTwentyTwoIndex18;
    public static final int attrsFourIndex2;
    public static final int attrsFourCIndex2;
    public static final int attrsTwentyThreeIndex17;
    public static final int attrsTwentyTwoIndex19;
    public static final int attrsFourIndex3;
    public static final int attrsFourCIndex3;
    public static final int attrsTwentyThreeIndex18;
    public static final int attrsTwentyTwoIndex20;
    public static final int attrsTwentyThreeIndex19;
    public static final int attrsFourBIndex0;
    public static final int attrsEightBIndex0;
    public static final int attrsTwentyThreeIndex20;
    /**
     * attrsThirty lists 30 values, so its valid positions are 0 through 29. The largest constant
     * for it, attrsThirtyIndex29, names the final entry.
     */
    public static final int attrsThirtyIndex0;
    public static final int attrsFourBIndex1;
    public static final int attrsEightBIndex1;
    public static final int attrsTwentyThreeIndex21;
    public static final int attrsThirtyIndex2;
    public static final int attrsFourBIndex2;
    public static final int attrsEightBIndex2;
    public static final int attrsTwentyThreeIndex22;
    public static final int attrsThirtyIndex3;
    public static final int attrsFourBIndex3;
    public static final int attrsEightBIndex3;
    public static final int attrsThirtyIndex4;
    public static final int attrsEightBIndex4;
    public static final int attrsNineBIndex1;
    public static final int attrsThirtyIndex5;
    public static final int attrsSevenIndex0;
    public static final int attrsEightBIndex5;
    public static final int attrsNineBIndex5;
    public static final int attrsThirtyIndex6;
    public static final int attrsSevenIndex1;
    public static final int attrsEightBIndex6;
    public static final int attrsNineBIndex7;
    public static final int attrsThirtyIndex7;
    public static final int attrsSevenIndex2;
    public static final int attrsEightBIndex7;
    public static final int attrsNineBIndex8;
    public static final int attrsThirtyIndex8;
    public static final int attrsSevenIndex3;
    public static final int attrsThirtyIndex9;
    public static final int attrsSevenIndex4;
    public static final int attrsNineIndex0;
    public static final int attrsThreeIndex0;
    public static final int attrsThirtyIndex10;
    /**
     * attrIds lists 29 values, so positions run from 0 to 28, and attrIdsIndex28 addresses its
     * last entry. An index constant is only meaningful for the array its name pairs it with,
     * because the same position holds different values in different arrays.
     */
    public static final int attrIdsIndex0;
    public static final int attrsSevenIndex5;
    public static final int attrsNineIndex1;
    public static final int attrsThreeIndex2;
    public static final int attrsThirtyIndex11;
    public static final int attrIdsIndex1;
    public static final int attrsSevenIndex6;
    public static final int attrsNineIndex2;
    public static final int attrsThirtyIndex12;
    public static final int attrIdsIndex2;
    public static final int attrsNineIndex3;
    public static final int attrsTwoBIndex0;
    public static final int attrsThirtyIndex13;
    public static final int attrIdsIndex3;
    public static final int attrsTwentyOneIndex1;
    public static final int attrsNineIndex4;
    public static final int attrsTwoBIndex1;
    public static final int attrsThirtyIndex14;
    public static final int attrIdsIndex7;
    public static final int attrsTwentyOneIndex2;
    public static final int attrsNineIndex5;
    public static final int attrsThirtyIndex15;
    public static final int attrIdsIndex9;
    public static final int attrsTwentyOneIndex3;
    public static final int attrsNineIndex6;
    public static final int attrsSeventeenIndex0;
    public static final int attrsThirtyIndex16;
    public static final int attrIdsIndex10;
    public static final int attrsTwentyOneIndex4;
    public static final int attrsNineIndex7;
    public static final int attrsSeventeenIndex1;
    public static final int attrsThirtyIndex17;
    public static final int attrIdsIndex12;
    public static final int attrsTwentyOneIndex5;
    public static final int attrsNineIndex8;
    public static final int attrsSeventeenIndex2;
    public static final int attrsThirtyIndex18;
    public static final int attrIdsIndex13;
    public static final int attrsTwentyOneIndex6;
    public static final int attrsSeventeenIndex3;
    public static final int attrsThirtyIndex19;
    public static final int attrIdsIndex14;
    public static final int attrsTwentyOneIndex7;
    public static final int attrsFourDIndex0;
    public static final int attrsSeventeenIndex4;
    public static final int attrsThirtyIndex20;
    public static final int attrIdsIndex15;
    public static final int attrsTwentyOneIndex8;
    public static final int attrsFourDIndex3;
    public static final int attrsSeventeenIndex5;
    public static final int attrsThirtyIndex21;
    public static final int attrIdsIndex17;
    public static final int attrsTwentyOneIndex9;
    public static final int attrsSeventeenIndex6;
    public static final int attrsThirtyIndex22;
    public static final int attrIdsIndex20;
    public static final int attrsTwentyOneIndex10;
    public static final int attrsTwoIndex0;
    public static final int attrsSeventeenIndex7;
    public static final int attrsThirtyIndex23;
    public static final int attrIdsIndex22;
    public static final int attrsTwentyOneIndex11;
    public static final int attrsTwoIndex1;
    public static final int attrsSeventeenIndex8;
    public static final int attrsThirtyIndex24;
    public static final int attrIdsIndex25;
    public static final int attrsTwentyOneIndex12;
    public static final int attrsSeventeenIndex9;
    public static final int attrsThirtyIndex25;
    public static final int attrIdsIndex26;
    public static final int attrsTwentyOneIndex13;
    public static final int attrsSixBIndex0;
    public static final int attrsSeventeenIndex10;
    public static final int attrsThirtyIndex26;
    public static final int attrIdsIndex27;
    public static final int attrsTwentyOneIndex14;
    public static final int attrsSixBIndex1;
    public static final int attrsSeventeenIndex11;
    public static final int attrsThirtyIndex27;
    public static final int attrIdsIndex28;
    public static final int attrsTwentyOneIndex17;
    public static final int attrsSixBIndex2;
    public static final int attrsSeventeenIndex12;
    public static final int attrsThirtyIndex28;
    public static final int attrsTwentyOneIndex18;
    public static final int attrsSixBIndex3;
    public static final int attrsSeventeenIndex13;
    public static final int attrsThirtyIndex29;
    /**
     * backgroundAttrs has one element, so 0 is its only position. Its single value is also the
     * first value of attrsFourD, but each array must still be indexed through its own constant.
     */
    public static final int backgroundAttrsIndex0;
    public static final int attrsSixBIndex4;
    public static final int attrsSeventeenIndex14;
    public static final int attrsLargeIndex0;
    public static final int attrsSixBIndex5;
    public static final int attrsSeventeenIndex15;
    /**
     * attrsThirtyOne holds 31 values, so positions 0 to 30 are valid, and attrsThirtyOneIndex30
     * reaches the final one.
     */
    public static final int attrsThirtyOneIndex0;
    /**
     * attrsOne holds one value at position 0. That same value sits at position 2 in
     * attrsTwentyNine, so a position taken from one array cannot be reused to find the same value
     * in another.
     */
    public static final int attrsOneIndex0;
    public static final int attrsLargeIndex1;
    public static final int attrsSeventeenIndex16;
    public static final int attrsThirtyOneIndex30;
    public static final int attrsLargeIndex84;
    public static final int attrsTwentyThreeIndex0;
    public static final int attrsSixIndex0;
    public static final int attrsLargeIndex114;
    public static final int attrsTwentyThreeIndex1;
    public static final int attrsTwentyNineIndex1;
    public static final int attrsThree2Index0;
    public static final int attrsSixIndex2;
    public static final int attrsLargeIndex115;
    public static final int attrsTwentyThreeIndex2;
    public static final int attrsTwentyNineIndex4;
    public static final int attrsThree2Index1;
    /**
     * The arrays are declared final, but that only fixes which array object each field refers to.
     * The elements themselves can still be written, and every reader of the class shares the same
     * array instance, so a write made through one caller is visible to all others.
     */
    public static final int[] attrIds;
    public static final int[] backgroundAttrs;
    public static final int[] attrsOne;
    public static final int[] attrsSix;
    public static final int[] attrsEight;
    public static final int[] attrsFour;
    public static final int[] attrsFourB;
    public static final int[] attrsSeven;
    public static final int[] attrsTwentyOne;
    /**
     * Largest array in the table; see the entry count traced in the static block.
     */
    public static final int[] attrsLarge;
    public static final int[] attrsOneB;
    public static final int[] attrsFourC;
    public static final int[] attrsEightB;
    public static final int[] attrsNine;
    public static final int[] attrsFourD;
    public static final int[] attrsTwo;
    public static final int[] attrsSixB;
    public static final int[] attrsTwentyThree;
    public static final int[] attrsNineB;
    public static final int[] attrsThree;
    public static final int[] attrsTwoB;
    public static final int[] attrsSeventeen;
    public static final int[] attrsTwentyNine;
    public static final int[] attrsTwentyTwo;
    public static final int[] attrsThirty;
    public static final int[] attrsThirtyOne;
    public static final int[] attrsThree2;
    public static final int[] attrsThreeB;
    
    static {
        // The JVM runs this block once, at class initialization, before any outside code can read
        // a field of the class. Statements execute top to bottom. The scalar assignments depend on
        // nothing else, so their order among themselves does not affect any result. Each blank
        // final field must be assigned exactly once on this path, or the class does not compile.
        attrsSixIndex3 = 3;
        attrsLargeIndex116 = 116;
        attrsTwentyThreeIndex3 = 3;
        attrsTwentyNineIndex5 = 5;
        attrsThree2Index2 = 2;
        attrsSixIndex4 = 4;
        attrsLargeIndex117 = 117;
        attrsTwentyThreeIndex4 = 4;
        attrsTwentyNineIndex6 = 6;
        attrsSixIndex5 = 5;
        attrsLargeIndex118 = 118;
        attrsTwentyThreeIndex5 = 5;
        attrsTwentyNineIndex7 = 7;
        attrsThreeBIndex0 = 0;
        attrsLargeIndex119 = 119;
        attrsTwentyThreeIndex6 = 6;
        attrsThreeBIndex1 = 1;
        attrsEightIndex0 = 0;
        attrsLargeIndex120 = 120;
        attrsTwentyThreeIndex7 = 7;
        attrsTwentyTwoIndex0 = 0;
        attrsThreeBIndex2 = 2;
        attrsEightIndex1 = 1;
        attrsLargeIndex121 = 121;
        attrsTwentyThreeIndex8 = 8;
        attrsTwentyTwoIndex1 = 1;
        attrsEightIndex2 = 2;
        attrsLargeIndex122 = 122;
        attrsTwentyThreeIndex9 = 9;
        attrsTwentyTwoIndex2 = 2;
        attrsEightIndex3 = 3;
        attrsLargeIndex123 = 123;
        attrsTwentyThreeIndex10 = 10;
        attrsTwentyTwoIndex3 = 3;
        attrsEightIndex4 = 4;
        attrsLargeIndex124 = 124;
        attrsTwentyThreeIndex11 = 11;
        attrsTwentyTwoIndex5 = 5;
        attrsEightIndex5 = 5;
        attrsTwentyThreeIndex12 = 12;
        attrsTwentyTwoIndex6 = 6;
        attrsEightIndex6 = 6;
        attrsOneBIndex0 = 0;
        attrsTwentyThreeIndex13 = 13;
        attrsTwentyTwoIndex12 = 12;
        attrsEightIndex7 = 7;
        attrsTwentyThreeIndex14 = 14;
        attrsTwentyTwoIndex16 = 16;
        attrsFourCIndex0 = 0;
        attrsTwentyThreeIndex15 = 15;
        attrsTwentyTwoIndex17 = 17;
        attrsFourIndex1 = 1;
        attrsFourCIndex1 = 1;
        attrsTwentyThreeIndex16 = 16;
        attrsTwentyTwoIndex18 = 18;
        attrsFourIndex2 = 2;
        attrsFourCIndex2 = 2;
        attrsTwentyThreeIndex17 = 17;
        attrsTwentyTwoIndex19 = 19;
        attrsFourIndex3 = 3;
        attrsFourCIndex3 = 3;
        attrsTwentyThreeIndex18 = 18;
        attrsTwentyTwoIndex20 = 20;
        attrsTwentyThreeIndex19 = 19;
        // The four-entry arrays attrsFour, attrsFourB and attrsFourC share the positions 1 to 3. A
        // given number such as 2 still selects a different value in each of them, because the
        // arrays hold different contents.
        attrsFourBIndex0 = 0;
        attrsEightBIndex0 = 0;
        attrsTwentyThreeIndex20 = 20;
        attrsThirtyIndex0 = 0;
        attrsFourBIndex1 = 1;
        attrsEightBIndex1 = 1;
        attrsTwentyThreeIndex21 = 21;
        attrsThirtyIndex2 = 2;
        attrsFourBIndex2 = 2;
        attrsEightBIndex2 = 2;
        attrsTwentyThreeIndex22 = 22;
        attrsThirtyIndex3 = 3;
        attrsFourBIndex3 = 3;
        attrsEightBIndex3 = 3;
        attrsThirtyIndex4 = 4;
        attrsEightBIndex4 = 4;
        attrsNineBIndex1 = 1;
        attrsThirtyIndex5 = 5;
        attrsSevenIndex0 = 0;
        attrsEightBIndex5 = 5;
        attrsNineBIndex5 = 5;
        attrsThirtyIndex6 = 6;
        attrsSevenIndex1 = 1;
        attrsEightBIndex6 = 6;
        attrsNineBIndex7 = 7;
        attrsThirtyIndex7 = 7;
        attrsSevenIndex2 = 2;
        attrsEightBIndex7 = 7;
        attrsNineBIndex8 = 8;
        attrsThirtyIndex8 = 8;
        attrsSevenIndex3 = 3;
        attrsThirtyIndex9 = 9;
        attrsSevenIndex4 = 4;
        attrsNineIndex0 = 0;
        attrsThreeIndex0 = 0;
        attrsThirtyIndex10 = 10;
        // attrIdsIndex0 and attrsNineIndex0 both hold 0, yet applied to their own arrays they
        // return different values. What identifies an entry is the pairing of array and index, not
        // the bare number.
        attrIdsIndex0 = 0;
        attrsSevenIndex5 = 5;
        attrsNineIndex1 = 1;
        attrsThreeIndex2 = 2;
        attrsThirtyIndex11 = 11;
        attrIdsIndex1 = 1;
        attrsSevenIndex6 = 6;
        attrsNineIndex2 = 2;
        attrsThirtyIndex12 = 12;
        attrIdsIndex2 = 2;
        attrsNineIndex3 = 3;
        attrsTwoBIndex0 = 0;
        attrsThirtyIndex13 = 13;
        attrIdsIndex3 = 3;
        attrsTwentyOneIndex1 = 1;
        attrsNineIndex4 = 4;
        attrsTwoBIndex1 = 1;
        attrsThirtyIndex14 = 14;
        attrIdsIndex7 = 7;
        attrsTwentyOneIndex2 = 2;
        attrsNineIndex5 = 5;
        attrsThirtyIndex15 = 15;
        attrIdsIndex9 = 9;
        attrsTwentyOneIndex3 = 3;
        attrsNineIndex6 = 6;
        attrsSeventeenIndex0 = 0;
        attrsThirtyIndex16 = 16;
        attrIdsIndex10 = 10;
        attrsTwentyOneIndex4 = 4;
        attrsNineIndex7 = 7;
        attrsSeventeenIndex1 = 1;
        attrsThirtyIndex17 = 17;
        attrIdsIndex12 = 12;
        attrsTwentyOneIndex5 = 5;
        attrsNineIndex8 = 8;
        attrsSeventeenIndex2 = 2;
        attrsThirtyIndex18 = 18;
        attrIdsIndex13 = 13;
        attrsTwentyOneIndex6 = 6;
        attrsSeventeenIndex3 = 3;
        attrsThirtyIndex19 = 19;
        attrIdsIndex14 = 14;
        attrsTwentyOneIndex7 = 7;
        attrsFourDIndex0 = 0;
        attrsSeventeenIndex4 = 4;
        attrsThirtyIndex20 = 20;
        attrIdsIndex15 = 15;
        attrsTwentyOneIndex8 = 8;
        attrsFourDIndex3 = 3;
        attrsSeventeenIndex5 = 5;
        attrsThirtyIndex21 = 21;
        attrIdsIndex17 = 17;
        attrsTwentyOneIndex9 = 9;
        attrsSeventeenIndex6 = 6;
        attrsThirtyIndex22 = 22;
        attrIdsIndex20 = 20;
        attrsTwentyOneIndex10 = 10;
        attrsTwoIndex0 = 0;
        attrsSeventeenIndex7 = 7;
        attrsThirtyIndex23 = 23;
        attrIdsIndex22 = 22;
        attrsTwentyOneIndex11 = 11;
        attrsTwoIndex1 = 1;
        attrsSeventeenIndex8 = 8;
        attrsThirtyIndex24 = 24;
        attrIdsIndex25 = 25;
        attrsTwentyOneIndex12 = 12;
        attrsSeventeenIndex9 = 9;
        attrsThirtyIndex25 = 25;
        attrIdsIndex26 = 26;
        attrsTwentyOneIndex13 = 13;
        attrsSixBIndex0 = 0;
        attrsSeventeenIndex10 = 10;
        attrsThirtyIndex26 = 26;
        attrIdsIndex27 = 27;
        attrsTwentyOneIndex14 = 14;
        attrsSixBIndex1 = 1;
        attrsSeventeenIndex11 = 11;
        attrsThirtyIndex27 = 27;
        attrIdsIndex28 = 28;
        attrsTwentyOneIndex17 = 17;
        attrsSixBIndex2 = 2;
        attrsSeventeenIndex12 = 12;
        attrsThirtyIndex28 = 28;
        attrsTwentyOneIndex18 = 18;
        attrsSixBIndex3 = 3;
        attrsSeventeenIndex13 = 13;
        attrsThirtyIndex29 = 29;
        backgroundAttrsIndex0 = 0;
        attrsSixBIndex4 = 4;
        attrsSeventeenIndex14 = 14;
        // attrsLargeIndex0 selects the first value of attrsLarge. Those first two entries are
        // smaller than every later entry in that array, consistent with the ascending order each
        // array keeps.
        attrsLargeIndex0 = 0;
        attrsSixBIndex5 = 5;
        attrsSeventeenIndex15 = 15;
        attrsThirtyOneIndex0 = 0;
        attrsOneIndex0 = 0;
        attrsLargeIndex1 = 1;
        attrsSeventeenIndex16 = 16;
        attrsThirtyOneIndex30 = 30;
        attrsLargeIndex84 = 84;
        attrsTwentyThreeIndex0 = 0;
        attrsSixIndex0 = 0;
        attrsLargeIndex114 = 114;
        attrsTwentyThreeIndex1 = 1;
        attrsTwentyNineIndex1 = 1;
        attrsThree2Index0 = 0;
        attrsSixIndex2 = 2;
        attrsLargeIndex115 = 115;
        attrsTwentyThreeIndex2 = 2;
        attrsTwentyNineIndex4 = 4;
        attrsThree2Index1 = 1;
        // Values are listed in ascending order, and the same holds for every array below. Nothing
        // in this class sorts them, so the literal order written here is the stored order, and the
        // index constants rely on it. The six consecutive values at attrIds positions 3 to 8 also
        // appear at attrsThirty positions 5 to 10. So attrIds[attrIdsIndex3] and
        // attrsThirty[attrsThirtyIndex5] return the same number through different indexes.
        attrIds = new int[] { 2130968636, 2130968643, 2130968644, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968862, 2130968916, 2130968917, 2130968970, 2130969105, 2130969111, 2130969117, 2130969118, 2130969121, 2130969133, 2130969146, 2130969277, 2130969388, 2130969433, 2130969440, 2130969441, 2130969633, 2130969636, 2130969731, 2130969742 };
        // One-element array; its only valid index is backgroundAttrsIndex0.
        backgroundAttrs = new int[] { 16842931 };
        // One-element array. Its single value reappears inside attrsTwentyNine and attrsThirtyOne
        // at other positions.
        attrsOne = new int[] { 16843071 };
        attrsSix = new int[] { 2130968636, 2130968643, 2130968768, 2130969105, 2130969636, 2130969742 };
        attrsEight = new int[] { 16842994, 2130968697, 2130968698, 2130969248, 2130969249, 2130969385, 2130969550, 2130969555 };
        attrsFour = new int[] { 16843033, 2130969612, 2130969729, 2130969730 };
        attrsFourB = new int[] { 16843074, 2130969726, 2130969727, 2130969728 };
        attrsSeven = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
        // Holds 21 values, at positions 0 to 20. Four of them also appear in attrsTwentyTwo,
        // shifted by two. For example, 2130969078 is attrsTwentyOne[15] but attrsTwentyTwo[17],
        // which is why attrsTwentyTwoIndex17 cannot be reused here.
        attrsTwentyOne = new int[] { 16842804, 2130968630, 2130968631, 2130968632, 2130968633, 2130968634, 2130968954, 2130968955, 2130968956, 2130968957, 2130968959, 2130968960, 2130968961, 2130968962, 2130969056, 2130969078, 2130969087, 2130969167, 2130969240, 2130969684, 2130969712 };
        // Holds 125 values, positions 0 to 124, in ascending order. Its first two entries are
        // smaller than all of the rest, and attrsLargeIndex124 selects the final entry. Adding or
        // removing any value here shifts every later position, so each attrsLarge index constant
        // from that point on would need its value changed to keep selecting the same entry.
        attrsLarge = new int[] { 16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968628, 2130968666, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968700, 2130968701, 2130968729, 2130968736, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968787, 2130968788, 2130968795, 2130968817, 2130968913, 2130968914, 2130968915, 2130968918, 2130968920, 2130968964, 2130968965, 2130968967, 2130968968, 2130968969, 2130969117, 2130969132, 2130969244, 2130969245, 2130969246, 2130969247, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969411, 2130969412, 2130969413, 2130969432, 2130969434, 2130969450, 2130969453, 2130969454, 2130969455, 2130969531, 2130969532, 2130969533, 2130969534, 2130969588, 2130969589, 2130969652, 2130969695, 2130969697, 2130969698, 2130969699, 2130969701, 2130969702, 2130969703, 2130969704, 2130969707, 2130969708, 2130969744, 2130969745, 2130969746, 2130969747, 2130969818, 2130969833, 2130969834, 2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842 };
        // Single-entry array, read through attrsOneBIndex0.
        attrsOneB = new int[] { 2130968615 };
        attrsFourC = new int[] { 16843015, 2130968695, 2130968702, 2130968703 };
        attrsEightB = new int[] { 2130968625, 2130968626, 2130968650, 2130968773, 2130968958, 2130969097, 2130969587, 2130969716 };
        attrsNine = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968917, 2130968919, 2130969352, 2130969544 };
        // Its first value equals the sole value of backgroundAttrs. Its last index constant,
        // attrsFourDIndex3, reaches the fourth and final entry.
        attrsFourD = new int[] { 16842931, 16842996, 16842997, 16843137 };
        attrsTwo = new int[] { 16843436, 16843437 };
        attrsSixB = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
        // Holds 23 values, positions 0 to 22. The smaller values come first, followed by the
        // larger ones, and attrsTwentyThreeIndex22 addresses the final value.
        attrsTwentyThree = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968617, 2130968803, 2130969127, 2130969128, 2130969394, 2130969543, 2130969749 };
        attrsNineB = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969438, 2130969631 };
        attrsThree = new int[] { 16843126, 16843465, 2130969401 };
        attrsTwoB = new int[] { 2130969403, 2130969409 };
        // Holds 17 values, so attrsSeventeenIndex16 is the last valid position.
        attrsSeventeen = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968761, 2130968796, 2130968870, 2130969100, 2130969129, 2130969172, 2130969448, 2130969449, 2130969529, 2130969530, 2130969632, 2130969640, 2130969820 };
        // Holds 29 values. Position 2 here holds the same value as attrsOne[0], which shows again
        // that a position only makes sense in its own array.
        attrsTwentyNine = new int[] { 16842927, 16842930, 16843071, 16843072, 16843126, 16843131, 16843362, 2130969433, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611 };
        // Holds 22 values, positions 0 to 21. The four values at positions 17 to 20 also occur in
        // attrsTwentyOne, two places earlier.
        attrsTwentyTwo = new int[] { 16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843660, 16843692, 16843869, 16843958, 16843959, 16844165, 2130969078, 2130969087, 2130969684, 2130969712, 2130969800 };
        // Holds 30 values, positions 0 to 29. Positions 5 to 10 repeat attrIds positions 3 to 8,
        // so a change to one of those shared values has to be made in both arrays to keep them in
        // step.
        attrsThirty = new int[] { 16842927, 16843072, 2130968696, 2130968769, 2130968770, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130969277, 2130969278, 2130969316, 2130969353, 2130969386, 2130969387, 2130969433, 2130969633, 2130969634, 2130969635, 2130969731, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969740, 2130969741 };
        // Holds 31 values, positions 0 to 30. The smaller values fill the first 28 slots and three
        // larger ones close the array, so attrsThirtyOneIndex30 reads the last of those three.
        attrsThirtyOne = new int[] { 16842752, 16842851, 16842879, 16842964, 16842965, 16842966, 16842967, 16842968, 16842969, 16842970, 16842972, 16842976, 16843033, 16843071, 16843072, 16843285, 16843432, 16843433, 16843434, 16843685, 16843696, 16843697, 16843698, 16843699, 16843700, 16843840, 16843883, 16843884, 2130969405, 2130969408, 2130969714 };
        // Three values at positions 0 to 2, matched by attrsThree2Index0 through
        // attrsThree2Index2.
        attrsThree2 = new int[] { 16842964, 2130968645, 2130968646 };
        // Three values, the last array assigned before initialization completes. attrsThreeBIndex2
        // selects its final entry.
        attrsThreeB = new int[] { 16842960, 16842994, 16842995 };
    }
}
