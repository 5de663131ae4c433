/*
 * Gson-serializable holder for a two-factor activation method, read from the JSON field
 * ActivationType into one of four enum values.
 */
package dk.velberel.commonmodules.logincomponent.models.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivationType implements Serializable{

    @SuppressWarnings("unused")
    public enum TwoFactorType {
        Email, Sms, None, Unknown
    }

    @SerializedName("ActivationType")
    public TwoFactorType ActivationType;

}
