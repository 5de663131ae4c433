/*
 * Describes one row of the themes list: either a header made with a type and title, or a theme
 * item made with title, size, id and description and typed TYPE_ITEM. Other state, such as album
 * items, the global tag and the deletion, info and add-picture flags, is set afterwards through
 * setters or public fields.
 */
package dk.velberel.nemfoto.theme.models;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ThemeModel {

    private String themeId;
    public String title;
    public String size;
    public boolean isDeleted = false;
    private boolean isGlobalTagTheme;
    private boolean showOnInfo;
    /**
     * Decides how the row is drawn in a list; the header constructor takes it as an argument and
     * the item constructor sets it itself.
     */
    private ThemeRecycleItemType recycleItemType;
    private List<AlbumItem> associatedAlbumItems;
    private TagModel assosiatedGlobalTag;
    public String description;
    private boolean inAddPictureState;

    public boolean isGlobalTagTheme() {
        return isGlobalTagTheme;
    }

    public List<AlbumItem> getAssociatedAlbumItems() {
        // An empty list is created and stored on first access, so callers can add to the result
        // and later reads see those additions.
        if (associatedAlbumItems == null) {
            associatedAlbumItems = new ArrayList<>();
        }
        return associatedAlbumItems;
    }

    public TagModel getAssosiatedGlobalTag() {
        return assosiatedGlobalTag;
    }

    public String getDescription() {
        return description;
    }

    public ThemeRecycleItemType getRecycleItemType() {
        return recycleItemType;
    }

    public String getSize() {
        return size;
    }

    public String getThemeId() {
        return themeId;
    }


    public String getTitle() {
        return title;
    }

    public boolean isInAddPictureState() {
        return inAddPictureState;
    }

    public boolean isShowOnInfo() {
        return showOnInfo;
    }

    public void setAssociatedAlbumItems(List<AlbumItem> associatedAlbumItems) {
        this.associatedAlbumItems = associatedAlbumItems;
    }

    public void setAssosiatedGlobalTag(TagModel assosiatedGlobalTag) {
        this.assosiatedGlobalTag = assosiatedGlobalTag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGlobalTagTheme(boolean globalTagTheme) {
        isGlobalTagTheme = globalTagTheme;
    }

    public void setInAddPictureState(boolean inAddPictureState) {
        this.inAddPictureState = inAddPictureState;
    }

    public void setRecycleItemType(ThemeRecycleItemType recycleItemType) {
        this.recycleItemType = recycleItemType;
    }

    public void setShowOnInfo(boolean showOnInfo) {
        this.showOnInfo = showOnInfo;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    //Constructor for recycle view headder item
    public ThemeModel(ThemeRecycleItemType type, String title) {
        // Header rows get only a type and title; id, size and description stay null.
        this.title = title;
        this.recycleItemType = type;
    }

    public ThemeModel(String title, String size, String id, String description) {
        this.title = title;
        this.size = size;
        themeId = id;
        this.description = description;
        // The four-argument constructor marks the model as a list item, not a header.
        recycleItemType = ThemeRecycleItemType.TYPE_ITEM;
    }


}
