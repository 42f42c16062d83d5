/*
 * Serializable loyalty program record that Gson fills from the keys ID, Name and Category.
 * Category 2 marks a private program, and the no-arg constructor leaves id and category at 0 and
 * name null.
 */
package ee.syrenor.base.dto.loyalty;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

public class LoyaltyProgram extends BaseObject {
    public static final int CATEGORY_PUBLIC = 1;
    public static final int CATEGORY_PRIVATE = 2;
    private static final long serialVersionUID = -3434063765450106447L;
    @SerializedName("ID")
    private long id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Category")
    private int category;

    public LoyaltyProgram() {
    }

    public LoyaltyProgram(long id, String name, int category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public int getCategory() {
        return this.category;
    }

    public long getID() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * True only for category 2. Category 1, or any other value including 0 from the no-arg
     * constructor, gives false.
     */
    public boolean isPrivate() {
        return this.category == CATEGORY_PRIVATE;
    }

    @Override
    public String toString() {
        return "LoyaltyProgram{ID=" + this.id + ", Name='" + this.name + '\'' + ", Category='" + this.category + '\'' + '}';
    }
}
