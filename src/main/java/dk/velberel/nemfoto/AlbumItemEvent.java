/*
 * Carries a list of album items, set at construction or later. Appending to a null list first
 * creates an empty ArrayList, so getAlbumItems returns whichever list was last set or built.
 */
package dk.velberel.nemfoto;

import dk.velberel.nemfoto.album.AlbumItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumItemEvent {

    private List<AlbumItem> albumImages;

    public AlbumItemEvent(List<AlbumItem> albumImages) {
        this.albumImages = albumImages;
    }

    public void appendAlbumItems(AlbumItem item) {
        if (albumImages == null) {
            albumImages = new ArrayList<>();
        }

        albumImages.add(item);
    }

    public List<AlbumItem> getAlbumItems() {
        return albumImages;
    }

    public void setAlbumItems(List<AlbumItem> albumImages) {
        this.albumImages = albumImages;
    }

}
