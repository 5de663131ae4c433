/*
 * Deletes files in the app's photo, thumbnail, video and audio folders that no saved theme refers
 * to, and empties the temp folder. cleanupJunkFiles reads every entry of the common theme
 * preferences, parses each as a JSON list of themes and gathers the paths of their album items. It
 * then checks each local file's absolute path against that list.
 */
package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.Keys.FileKeys;
import dk.velberel.nemfoto.utils.Keys.SharedPreferenceKeys;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileCleanupManager {

    /**
     * Each preference value is cast to String and parsed as a theme list; every album item adds
     * its media path, and a video also adds its thumbnail URL, so both the video and its preview
     * are kept.
     */
    private List<String> getAllFileUrls(Set<? extends Map.Entry<String,?>> themes, Context context) {
        ArrayList<String> urlList = new ArrayList<>();

        //Get previews in themes
        Type type = new TypeToken<List<ThemeModel>>() {
        }.getType();
        Gson gson = new Gson();
        for (Map.Entry<String,?> entry : themes) {

            String themesJson = (String) entry.getValue();
            List<ThemeModel> themeModels = gson.fromJson(themesJson, type);
            for (ThemeModel themeModel:
                    themeModels) {
                if (themeModel.getAssociatedAlbumItems()!=null){
                for (AlbumItem item : themeModel.getAssociatedAlbumItems()) {
                    if (item.getMediaType().equals(MediaType.VIDEO)){
                        urlList.add(item.getThumbnailUrl(context));
                    }
                    urlList.add(item.getPathForMedia(context));
                    }
                }
            }
        }
        return urlList;
    }


    private void removeFileIfNotExists(File file, List<String> urlList) {

        // The match is by exact string: a file is kept only if its absolute path equals one of the
        // collected strings character for character.
        if (!urlList.contains(file.getAbsolutePath())) {
            FileUtils.deleteFile(file);
        }
    }

    public void cleanupJunkFiles(Context context) {
        //Get themes from common preferences
        SharedPreferences preferences = context.getSharedPreferences(SharedPreferenceKeys.THEME_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferenceManager manager = new SharedPreferenceManager(preferences);
        Map<String,?> themes = manager.getAllSharedPreferences();

        //Get local files in storage
        List<File> photoFiles = FileUtils.getFileUrlsFromFolder(FileKeys.PHOTO_DIRECTORY, context);
        List<File> thumbnailFile = FileUtils.getFileUrlsFromFolder(FileKeys.THUMBNAIL_DIRECTORY, context);
        List<File> videoFiles =  FileUtils.getFileUrlsFromFolder(FileKeys.VIDEO_DIRECTORY, context);
        List<File> tempFiles =  FileUtils.getFileUrlsFromFolder(FileKeys.TEMP_DIRECTORY, context);
        File audioFolder = context.getExternalFilesDir("audio");
        // Without external storage there is no audio folder, or no listing of it.
        File[] audioFiles =  audioFolder == null ? null : audioFolder.listFiles();
        if (audioFiles == null) audioFiles = new File[0];

        // The reference list is built once, after all folders are listed, and every check below
        // reuses it.
        List<String> urlList = getAllFileUrls(themes.entrySet(),context);

        //Remove local files which are not associated with a file url
        //Photo items
        for (File file:
             photoFiles) {
            removeFileIfNotExists(file,urlList);
        }
        //Thumbnail items
        for (File file:
                thumbnailFile) {
            removeFileIfNotExists(file,urlList);
        }
        //Video items
        for (File file:
                videoFiles) {
            removeFileIfNotExists(file,urlList);
        }

        //Temp items
        for (File file:
                tempFiles) {
            // Temp files are deleted without any reference check.
            FileUtils.deleteFile(file);
        }

        //Audio items
        for (File file:
                audioFiles) {
            removeFileIfNotExists(file,urlList);
        }
    }
}
