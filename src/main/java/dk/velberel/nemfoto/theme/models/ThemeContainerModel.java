/*
 * Plain holder for a theme's recipients, tags and images; the setters store the given list
 * references as they are, and each getter returns null until its setter has run.
 */
package dk.velberel.nemfoto.theme.models;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;

import java.util.List;

public class ThemeContainerModel {
    private List<RecipientModel> recipients;
    private List<TagModel> tags;
    private List<AlbumItem> images;


    public List<AlbumItem> getImages() {
        return images;
    }

    public List<RecipientModel> getRecipients() {
        return recipients;
    }

    public List<TagModel> getTags() {
        return tags;
    }

    // POJO Methods
    public void setImages(List<AlbumItem> images) {
        this.images = images;
    }

    public void setRecipients(List<RecipientModel> recipients) {
        this.recipients = recipients;
    }

    public void setTags(List<TagModel> tags) {
        this.tags = tags;
    }
}
