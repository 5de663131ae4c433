package dk.velberel.nemfoto.api.Models;

import dk.velberel.nemfoto.album.MediaCategoryType;

/**
 * Class containing all the information that must be sent with the Multipart Request to the API
 */
public class NemPhotoUploadHolder {

        /**
         * Every field is read by postMultipartMedia when the request body is built, so all must be
         * set before the upload is queued.
         */
        public String fotoDescription;
        public boolean publishEntreNet;
        public int portraitTargetId;
        public String portraitTargetType;
        public String seriesName;
        public String longitude;
        public String latitude;
        public String objectStatus;
        public String fileName;
        public boolean publishPortraitFoto;
        public int institutionObjectId;
        public int userObjectId;

        /**
         * These id lists are sent exactly as given in one form field each. The caller decides
         * their format.
         */
        public String tagObjectIdList;
        public String recipientObjectIdList;

        /**
         * Raw bytes of the "file" part, always labelled image/jpeg.
         */
        public byte[] fileData;

        public MediaCategoryType mediaCategoryType;

}
