package dk.velberel.nemfoto.api.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Nested Class that holds information about users who does not have permission to see images for one or more children rescipents
 */
public class MissingPhotoAuth implements Serializable {

    /**
     * The JSON keys "UserId" and "UserName" come from these annotations. Renaming the Java fields
     * does not change parsing.
     */
    @SerializedName("UserId")
    private int userId;

    @SerializedName("UserName")
    private String userName;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
