/*
 * Both builders start from newHolder, which fills every text field with an empty string or a
 * default and takes the institution and user ids from the Profile singleton. Each builder then
 * overwrites only the fields its kind of upload needs. The id lists are comma-separated strings
 * built from the selected receivers.
 */
package dk.velberel.nemfoto.api;

import android.content.Context;

import java.io.File;

import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;
import dk.velberel.nemfoto.utils.FileUtils;

/**
 * Builds the fields of an upload: one item of a theme, or a recipient's portrait.
 */
public class NemPhotoUploadManager {

    public NemPhotoUploadHolder getThemeMultipartDtm(AlbumItem item, boolean isDraft, String description, String title,
                                                     ReceiverListContainer receivers, boolean showOnInfo, TagModel globalTag, Context context) {
        File file = new File(item.getPathForMedia(context));
        // The upload takes the file's own name.
        NemPhotoUploadHolder holder = newHolder(FileUtils.ConvertFileToByteArray(file), file.getName());
        holder.fotoDescription = description;
        holder.publishEntreNet = showOnInfo;
        holder.seriesName = title;
        // The status string is all that separates saving a draft from publishing.
        holder.objectStatus = isDraft ? "Draft" : "Published";
        String tags = ReceiverUtils.getReceiversAsString(ReceiverType.Tag, receivers);
        // Wrapping both sides in commas makes the test match whole ids. With tags "3,17" and
        // global tag 7, ",3,17," does not contain ",7,", so 7 is appended to give "3,17,7"; with
        // global tag 17 the list stays as it is.
        if (globalTag != null && !("," + tags + ",").contains("," + globalTag.getObjectId() + ",")) {
            // An empty list gets the id alone, so the list never starts with a comma.
            tags = tags.isEmpty() ? String.valueOf(globalTag.getObjectId()) : tags + "," + globalTag.getObjectId();
        }
        holder.tagObjectIdList = tags;
        String recipients = ReceiverUtils.getReceiversAsString(ReceiverType.Recipient, receivers);
        String children = ReceiverUtils.getReceiversAsString(ReceiverType.Children, receivers);
        // The two lists are joined with a comma only when both are non-empty: "4" and "" give "4",
        // while "4" and "9" give "4,9".
        holder.recipientObjectIdList = recipients.isEmpty() ? children : children.isEmpty() ? recipients : recipients + "," + children;
        // Items built without a category are sent as images.
        holder.mediaCategoryType = item.getMediaCategoryType() != null ? item.getMediaCategoryType() : MediaCategoryType.Image;
        return holder;
    }

    public NemPhotoUploadHolder preparePortraitMultipartDtm(byte[] fileBytes, RecipientModel recipient) {
        // The file is named after the recipient: id 42 gives portrait_42.jpg.
        NemPhotoUploadHolder holder = newHolder(fileBytes, "portrait_" + recipient.getObjectId() + ".jpg");
        holder.portraitTargetId = recipient.getObjectId();
        holder.portraitTargetType = String.valueOf(recipient.getRecipientType());
        holder.publishPortraitFoto = true;
        // The portrait's subject is its only recipient.
        holder.recipientObjectIdList = String.valueOf(recipient.getObjectId());
        holder.mediaCategoryType = MediaCategoryType.Image;
        return holder;
    }

    private static NemPhotoUploadHolder newHolder(byte[] fileData, String fileName) {
        NemPhotoUploadHolder holder = new NemPhotoUploadHolder();
        holder.fileData = fileData;
        holder.fileName = fileName;
        holder.fotoDescription = "";
        holder.portraitTargetType = "";
        holder.seriesName = "";
        holder.longitude = "";
        holder.latitude = "";
        holder.objectStatus = "Published";
        holder.tagObjectIdList = "";
        holder.recipientObjectIdList = "";
        // Profile must already hold the signed-in user's ids when a holder is built.
        holder.institutionObjectId = Profile.getInstance().getInstitutionId();
        holder.userObjectId = Profile.getInstance().getUserId();
        return holder;
    }
}
