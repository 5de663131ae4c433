package dk.velberel.nemfoto.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.SharedPreferenceManager;
import dk.velberel.nemfoto.utils.Keys.SharedPreferenceKeys;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for some interaction that has to do with local state
 */
public class ThemeSharedPreferenceHandler {
    /**
     * Key inside the "THEME_COMMON_PREF" file under which this handler's theme list is stored as
     * JSON.
     */
    private String themeMetaKey;
    private Context context;

    public ThemeSharedPreferenceHandler(Context context, String themeMetaKey) {
        this.themeMetaKey = themeMetaKey;
        this.context = context;
    }

    /**
     * Update theme object reference in the list
     *
     * @param themeModel theme for that will be updated or added
     */
    public void addOrUpdateThemeInPreferenceList(ThemeModel themeModel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferenceKeys.THEME_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferenceManager spm = new SharedPreferenceManager(sharedPreferences);
        Type themeListType = new TypeToken<List<ThemeModel>>() {
        }.getType();
        List<ThemeModel> allListData = spm.getListFromGson(themeMetaKey, themeListType);
        // The loaded list is copied so that edits do not touch the list returned by the manager.
        List<ThemeModel> filteredItems = new ArrayList<>(allListData);
        boolean contains = false;
        // Every entry with a matching id is replaced, not just the first. The theme is appended
        // only when no entry matched.
        for (int i = 0; i < filteredItems.size(); i++) {
            if (filteredItems.get(i).getThemeId().equals(themeModel.getThemeId())) {
                filteredItems.set(i, themeModel);
                contains = true;
            }
        }
        if (!contains) {
            filteredItems.add(themeModel);
        }
        spm.setListAsGson(themeMetaKey, filteredItems);
    }

    /**
     * Clear all content of the shared preferences with the given name
     *
     * @param sharedPrefName name of the shared preferences to clear
     */
    public void clearSharedPreferenceContent(String sharedPrefName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferenceManager spm = new SharedPreferenceManager(sharedPreferences);
        spm.clearSharedPreference();
    }

    /**
     * Remove the theme with the given id from the stored list
     *
     * @param themeId theme to remove
     */
    public void removeThemeFromPreferenceList(String themeId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferenceKeys.THEME_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferenceManager spm = new SharedPreferenceManager(sharedPreferences);
        Type themeListType = new TypeToken<List<ThemeModel>>() {
        }.getType();
        List<ThemeModel> allListData = spm.getListFromGson(themeMetaKey, themeListType);
        // All entries with the id are dropped. With no match the list is written back unchanged.
        List<ThemeModel> filteredItems = new ArrayList<>();
        for (ThemeModel item : allListData) {
            if (!item.getThemeId().equals(themeId)) {
                filteredItems.add(item);
            }
        }
        spm.setListAsGson(themeMetaKey, filteredItems);
    }

    /**
     * Update or add new cache for local from given content
     *
     * @param receiverListContainer Container with items that will replace local data
     * @param identifier            key to update
     */
    public void saveThemeContent(ReceiverListContainer receiverListContainer, String identifier) {
        // Each identifier gets its own preferences file, and its four lists overwrite whatever was
        // stored before.
        SharedPreferences sharedPreferences = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
        SharedPreferenceManager spm = new SharedPreferenceManager(sharedPreferences);
        spm.setListAsGson(SharedPreferenceKeys.THEME_ALBUM,
                receiverListContainer.getAlbumItems());
        spm.setListAsGson(SharedPreferenceKeys.THEME_TAGS,
                receiverListContainer.getRecieverItems(ReceiverType.Tag));
        spm.setListAsGson(SharedPreferenceKeys.THEME_RECIPIENTS,
                receiverListContainer.getRecieverItems(ReceiverType.Recipient));
        spm.setListAsGson(SharedPreferenceKeys.THEME_CHILDREN,
                receiverListContainer.getRecieverItems(ReceiverType.Children));
    }

    /**
     * Update local cache list with types that's used for generating the UI listings.
     *
     * @param identifier key
     */
    public void updateThemeAlbumContent(String identifier) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
        SharedPreferenceManager spm = new SharedPreferenceManager(sharedPreferences);

        Type albumItemListType = new TypeToken<List<AlbumItem>>() {
        }.getType();
        List<AlbumItem> items = spm.getListFromGson(SharedPreferenceKeys.THEME_ALBUM, albumItemListType);
        // Photo-sound wins over media type; the continue skips the type checks. Items that are
        // neither picture nor video keep their stored category.
        for (AlbumItem item : items) {
            if (item.isPhotoSound()) {
                item.setMediaCategoryType(MediaCategoryType.PhotoSound);
                continue;
            }
            if (item.getMediaType().equals(MediaType.PICTURE)) {
                item.setMediaCategoryType(MediaCategoryType.Image);
            }
            if (item.getMediaType().equals(MediaType.VIDEO)) {
                item.setMediaCategoryType(MediaCategoryType.Video);

            }
        }
        // The retagged list replaces the stored album list under the same key.
        spm.setListAsGson(SharedPreferenceKeys.THEME_ALBUM, items);
    }

}
