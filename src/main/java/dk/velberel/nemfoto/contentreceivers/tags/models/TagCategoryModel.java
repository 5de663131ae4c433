package dk.velberel.nemfoto.contentreceivers.tags.models;

import java.io.Serializable;

/**
 * Serializable model of a tag category; the stored categoryType field is never read, and the type
 * is always derived from the name.
 */
public class TagCategoryModel implements Serializable {

    private TagCategoryType categoryType;
    private int id;
    private Boolean isGlobal;
    private Boolean isInternal;
    private String name;
    private String orderId;


    public TagCategoryType getCategoryType() {
        // valueOf needs the exact constant name, including case, and throws
        // IllegalArgumentException for any other name.
        return TagCategoryType.valueOf(this.getName());
    }
    public int getId() {
        return id;
    }
    public Boolean getIsGlobal() {
        return isGlobal;
    }
    public Boolean getIsInternal() {
        return isInternal;
    }
    public String getName() {
        return name;
    }
    public String getOrderId() {
        return orderId;
    }

}
