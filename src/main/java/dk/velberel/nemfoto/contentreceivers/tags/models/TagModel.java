/*
 * Tag used as a receiver item. It holds its color, description, id, selection state and list row
 * type, and maps its category to a display label. getCategoryName turns a missing category into
 * the localized Other label and the two built-in category names into their localized labels. Any
 * other category name passes through unchanged. Each localized branch returns null when no Context
 * is given.
 */
package dk.velberel.nemfoto.contentreceivers.tags.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverRecycleItemType;

public class TagModel extends ReceiverItem {

    private int color;
    private String description;
    private int id;
    private boolean isSelected = false;
    private ReceiverRecycleItemType listType;
    private String name;
    /**
     * Gson fills this from the JSON key tagCategoryDTO.
     */
    @SerializedName("tagCategoryDTO")
    private TagCategoryModel category;
    private int type;


    public TagCategoryModel getCategory() {
        return category;
    }

    @Override
    public String getCategoryName(Context context) {

        if (this.category == null) {
            return context != null ? context.getString(R.string.enum_tag_category_other) : null;
        }


        // Compared case-insensitively, so LÆREPLANSTEMAER matches too; this assumes the category
        // has a non-null name.
        if (this.category.getName().toLowerCase().equals(TagCategoryType.Læreplanstemaer.toString().toLowerCase()))
                return context != null
                    ? context.getString(R.string.enum_tag_category_syllabus_themes)
                    : null;

        if (this.category.getName().toLowerCase().equals(TagCategoryType.Pejlemærker.toString().toLowerCase()))
            return context != null
                    ? context.getString(R.string.enum_tag_category_pointers)
                    : null;

        // A user-defined category is shown by its own name, not by a localized label.
        return this.category.getName();
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public String getDescription() {
        return description;
    }
    public int getId() {
        return id;
    }

    @Override
    public ReceiverRecycleItemType getListType() {
        return listType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Enum getReceiverType() {
         return ReceiverType.Tag;
    }

    @Override
    public int getObjectId() {
        // Same value as getId; this id identifies the tag as a receiver object.
        return this.id;
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    public int getType() {
        return type;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setListType(ReceiverRecycleItemType type) {
        this.listType = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
