/*
 * Static helpers that turn album items into a list of preview URLs and missing-photo auth records
 * into a list of user id strings, each building a new list in input order.
 */
package dk.velberel.nemfoto.theme.helpers;

import android.content.Context;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.api.Models.MissingPhotoAuth;

import java.util.ArrayList;
import java.util.List;

public class ThemeHelper {

    public static List<String> getAlbumPreviewUrls(List<AlbumItem> albumItems, Context context) {
        List<String> urls = new ArrayList<>();
        // Videos contribute their thumbnail URL and pictures their media path; items of any other
        // media type are skipped, so the result can be shorter than the input.
        for (AlbumItem albumItem : albumItems) {
            if (albumItem.getMediaType().equals(MediaType.VIDEO)) {
                urls.add(albumItem.getThumbnailUrl(context));
            } else if (albumItem.getMediaType().equals(MediaType.PICTURE)) {
                urls.add(albumItem.getPathForMedia(context));
            }
        }
        return urls;
    }

    public static ArrayList<String> getUserIds(MissingPhotoAuth[] authList) {

        ArrayList<String> arrayList = new ArrayList<>();

        for (MissingPhotoAuth photoAuth : authList) {
            // A numeric id such as 42 becomes "42".
            arrayList.add(String.valueOf(photoAuth.getUserId()));
        }
        return arrayList;
    }

}
