package dk.velberel.nemfoto.contentreceivers.tags.models;

import java.io.Serializable;

/**
 * Serializable model of a tag category; the type is derived from the name, and the stored
 * categoryType field is read only when there is no name.
 */
public class TagCategoryModel implements Serializable {

    private TagCategoryType categoryType;
    private int id;
    private Boolean isGlobal;
    private Boolean isInternal;
    private String name;
    private String orderId;


    public TagCategoryType getCategoryType() {
        // Matched case-insensitively, as TagModel.getCategoryName does; any other name is a
        // user-defined category.
        for (TagCategoryType type : TagCategoryType.values()) {
            if (type.name().equalsIgnoreCase(this.getName())) return type;
        }
        return this.getName() == null ? categoryType : TagCategoryType.Custom;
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
