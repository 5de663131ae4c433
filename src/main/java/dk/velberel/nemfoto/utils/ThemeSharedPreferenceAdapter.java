package dk.velberel.nemfoto.utils;

import java.util.List;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.theme.models.ThemeModel;

/**
 * Brings themes saved before media categories existed up to date: each album item gets the
 * category its media type gives (a photo with sound is a PhotoSound).
 */
public class ThemeSharedPreferenceAdapter {

    public static void adaptThemeListWithMediaCategory(List<ThemeModel> themes) {
        for (ThemeModel theme : themes) {
            if (theme.getAssociatedAlbumItems() == null) {
                continue;
            }
            for (AlbumItem item : theme.getAssociatedAlbumItems()) {
                if (item.getMediaCategoryType() != null) {
                    continue;
                }
                if (item.isPhotoSound()) {
                    item.setMediaCategoryType(MediaCategoryType.PhotoSound);
                } else if (item.getMediaType() == MediaType.PICTURE) {
                    item.setMediaCategoryType(MediaCategoryType.Image);
                } else if (item.getMediaType() == MediaType.VIDEO) {
                    item.setMediaCategoryType(MediaCategoryType.Video);
                } else if (item.getMediaType() == MediaType.AUDIO) {
                    item.setMediaCategoryType(MediaCategoryType.Audio);
                }
            }
        }
    }
}
