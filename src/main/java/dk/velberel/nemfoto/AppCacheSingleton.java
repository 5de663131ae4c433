/*
 * Lazily created, process-wide holder for state that screens share: the theme list and current
 * theme, a theme upload holder, a portrait album item, recipients missing profile pictures, two
 * receiver list containers and a change flag. getInstance builds the object on its first call;
 * setInstance replaces it, and later getInstance calls return the replacement. The getters and
 * setters only read and write fields, so every caller sees the same list and container objects.
 */
package dk.velberel.nemfoto;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.theme.models.ThemeModel;

import java.util.List;

public class AppCacheSingleton {

    public NemPhotoUploadHolder themePhotoUploadHolder;
    /**
     * The two receiver containers start non-null; every other reference field stays null until a
     * setter runs.
     */
    private ReceiverListContainer listContainer = new ReceiverListContainer();
    private ReceiverListContainer selectedListcontainer = new ReceiverListContainer();
    private List<ThemeModel> themes;
    private AlbumItem portraitAlbumItem;
    private List<RecipientModel> missingProfilePictureRecipient;
    private ThemeModel currentTheme;
    private boolean hasChanges;
    private String themeId;
    private static AppCacheSingleton instance;

    /**
     * A new, empty instance is made on the first call, or after setInstance(null); otherwise the
     * same object is returned.
     */
    public static AppCacheSingleton getInstance() {
        if (AppCacheSingleton.instance == null) {
            AppCacheSingleton.instance = new AppCacheSingleton();
        }

        return AppCacheSingleton.instance;
    }

    /**
     * Replacing the instance drops all state held by the old one for later getInstance callers.
     */
    public static void setInstance(AppCacheSingleton instance) {
        AppCacheSingleton.instance = instance;
    }

    public ThemeModel getCurrentTheme() {
        return this.currentTheme;
    }

    public ReceiverListContainer getListContainer() {
        return this.listContainer;
    }

    public List<RecipientModel> getMissingProfilePictureRecipients() {
        return this.missingProfilePictureRecipient;
    }

    public AlbumItem getPortraitAlbumItem() {
        return this.portraitAlbumItem;
    }

    public ReceiverListContainer getSelectedListcontainer() {
        return this.selectedListcontainer;
    }

    public List<ThemeModel> getThemes() {
        return this.themes;
    }

    public boolean hasChanges() {
        return this.hasChanges;
    }

    public void setCurrentTheme(ThemeModel currentTheme) {
        this.currentTheme = currentTheme;
    }

    public void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    public void setListContainer(ReceiverListContainer listContainer) {
        this.listContainer = listContainer;
    }

    /**
     * The given list is stored as is; PortraitController passes null here to clear it after a
     * successful portrait upload.
     */
    public void setMissingProfilePictureRecipients(List<RecipientModel> missingPictures) {
        this.missingProfilePictureRecipient = missingPictures;
    }

    /**
     * PortraitController reads this after a successful upload to delete the item's media file, and
     * then sets it back to null.
     */
    public void setPortraitAlbumItem(AlbumItem portraitAlbumItem) {
        this.portraitAlbumItem = portraitAlbumItem;
    }

    public void setSelectedListcontainer(ReceiverListContainer selectedListcontainer) {
        this.selectedListcontainer = selectedListcontainer;
    }

    public void setThemes(List<ThemeModel> themes) {
        this.themes = themes;
    }
}
