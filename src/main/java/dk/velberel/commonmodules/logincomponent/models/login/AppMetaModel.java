/*
 * App metadata that Gson serializes under short JSON keys, for example appVersion as "v" and
 * employeeInstitutionId as "ioi". Platform, app type, version and language are fixed at
 * construction, while the token and the institution id are set afterwards through setters.
 */
package dk.velberel.commonmodules.logincomponent.models.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("FieldCanBeLocal")
public class AppMetaModel implements Serializable {

    /**
     * Null until setToken is called; a default Gson instance leaves null fields out of the JSON.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("platform")
    private final String platform;

    @SerializedName("app")
    private final String appType;

    @SerializedName("v")
    private final String appVersion;

    @SerializedName("language")
    private final String language;

    /**
     * Stays 0 until setEmployeeInstitutionId is called, and it is serialized as 0 in that case.
     */
    @SerializedName("ioi")
    private int employeeInstitutionId;

    public AppMetaModel(String platform, String appType, String appVersion, String language) {
        this.platform = platform;
        this.appType = appType;
        this.appVersion = appVersion;
        this.language = language;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getEmployeeInstitutionId() {
        return employeeInstitutionId;
    }

    public String getLanguage() {
        return language;
    }

    public String getPlatform() {
        return platform;
    }

    public String getToken() {
        return token;
    }

    public void setEmployeeInstitutionId(int employeeInstitutionId) {
        this.employeeInstitutionId = employeeInstitutionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Covers every field except employeeInstitutionId.
     */
    @NotNull
    @Override
    public String toString() {
        return "AppMetaModel{" +
                "token='" + token + '\'' +
                ", platform='" + platform + '\'' +
                ", appType='" + appType + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
