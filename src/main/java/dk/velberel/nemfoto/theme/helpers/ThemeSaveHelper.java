/*
 * Moves theme data between preference files, the app-wide cache and a receiver list container.
 * Binding reads a theme's saved tags, children, recipients and album items from that theme's own
 * preference file into a container. Saving computes the size, gives a draft a fresh id and then
 * writes both the theme entry and its content through the preference handler. Lookup and cache
 * clearing work on the themes and selected container held by AppCacheSingleton.
 */
package dk.velberel.nemfoto.theme.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.SharedPreferenceManager;
import dk.velberel.nemfoto.utils.Keys.SharedPreferenceKeys;

import java.util.List;
import java.util.UUID;

public class ThemeSaveHelper {

    //Initialize cahced theme model if from intent or loaded from preference
    public static void bindCurrentThemeWithAssociatedSelectedData(Context context, String sharedPreferenceName, ReceiverListContainer container) {
        // The caller names the private preference file; each list is stored there as Gson JSON
        // under a fixed key and decoded with the type token for its receiver type.
        SharedPreferences preferences = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferenceManager manager = new SharedPreferenceManager(preferences);
        ReceiverType tagType = ReceiverType.Tag;

        //Bind SelectedTags
        container.setRecieverItems(tagType, manager.getListFromGson(SharedPreferenceKeys.THEME_TAGS, ReceiverUtils.getReceiverTokenType(tagType)));
        //Bind Selected Children
        ReceiverType childType = ReceiverType.Children;
        container.setRecieverItems(childType, manager.getListFromGson(SharedPreferenceKeys.THEME_CHILDREN, ReceiverUtils.getReceiverTokenType(childType)));

        //Bind Selected Recipients
        ReceiverType recipientsType = ReceiverType.Recipient;
        container.setRecieverItems(recipientsType, manager.getListFromGson(SharedPreferenceKeys.THEME_RECIPIENTS, ReceiverUtils.getReceiverTokenType(recipientsType)));
        //Bind Selected Albumitems
        List<AlbumItem> albumItems = manager.getListFromGson(SharedPreferenceKeys.THEME_ALBUM, new TypeToken<List<AlbumItem>>() {
        }.getType());
        // Album items are appended to what the container already holds, while the three receiver
        // lists above are replaced through setRecieverItems.
        container.appendAlbumItems(albumItems);
    }

    public static void clearThemeCache() {
        //Clear caches
        AppCacheSingleton.getInstance().getListContainer().clearReceiverItems(ReceiverType.Recipient);
        AppCacheSingleton.getInstance().getListContainer().clearReceiverItems(ReceiverType.Children);
        AppCacheSingleton.getInstance().setSelectedListcontainer(new ReceiverListContainer());

    }



    public static ThemeModel getThemeById(String themeId) {
        ThemeModel result = null;
        // The scan does not stop at a hit, so when ids repeat the last match wins; null means no
        // cached theme has that id.
        for (ThemeModel themeModel : AppCacheSingleton.getInstance().getThemes()) {
            if (themeModel.getThemeId().equals(themeId)) {
                result = themeModel;
            }
        }
        return result;
    }

    public static String getThemeImageSize(List<AlbumItem> items, Context context) {
        long sizeInBytes = 0;
        for (AlbumItem item : items) {
            sizeInBytes += item.getSize(context);
        }
        // A total of zero bytes, including an empty item list, yields an empty string rather than
        // "0.00 MB".
        if (sizeInBytes == 0) {
            return "";
        } else {
            double sizeInMb = FileUtils.convertFileSizeToMb(sizeInBytes);
            // Two decimals in the default locale; a conversion result of 1.5 gives "1.50 MB".
            String sizeString = String.format("%.2f", sizeInMb) + " MB";
            return sizeString;
        }
    }


    public static void initSaveTheme(ThemeModel theme,ReceiverListContainer container, ThemeSharedPreferenceHandler themeHandler, Context context) {
        // The size is set before the title check, so the model is updated even when nothing is
        // saved.
        theme.setSize(ThemeSaveHelper.getThemeImageSize(container.getAlbumItems(), context));

        if (!theme.getTitle().isEmpty()) {
            //remove from draft theme
            if (theme.getThemeId().equals(SharedPreferenceKeys.THEME_DRAFT)) {
                // A theme still carrying the draft key gets a random UUID so it is stored as its
                // own theme; the id changes before both calls below so the list entry and the
                // content share one key.
                String newThemeId = UUID.randomUUID().toString();
                theme.setThemeId(newThemeId);
            }

            themeHandler.addOrUpdateThemeInPreferenceList(theme);
            themeHandler.saveThemeContent(container, theme.getThemeId());
        }
    }

    public static void updateAlbumItemsForTheme(Context context, String themeId) {


    }

}
