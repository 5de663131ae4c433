package dk.velberel.commonmodules.logincomponent.models.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Gson-mapped institution held in a profile's Institutions array. It must stay Serializable,
 * because it is a field type of the Serializable EmployeeLoginProfile.
 */
public class InstitutionModel implements Serializable {

    @SerializedName("InstitutionId") private int institutionId;
    @SerializedName("InstitutionName") private String institutionName;
    /**
     * Only the annotation ties this field to the "InstitutionLandingUrl" JSON key. Renaming the
     * field does not change the JSON.
     */
    @SerializedName("InstitutionLandingUrl") private String intitutionLandingUrl;
    /**
     * Declared as HashMap, so Gson builds a HashMap of string pairs. It is null when the JSON has
     * no such key.
     */
    @SerializedName("AppConfigurationSettings") private HashMap<String,String> configuration;

    /**
     * A method to return the configuration for the this institution.
     *
     * @return  The configuration for the this institution.
     */
    public HashMap<String,String> getConfiguration() {
        // Returns the stored map itself, so changes made by the caller alter this institution.
        return configuration;
    }

    /**
     * A method to return the id of this institution.
     *
     * @return  The id of this institution.
     */
    public int getInstitutionId() {
        return institutionId;
    }

    /**
     * A method to return the name of this institution.
     *
     * @return  The name of this institution.
     */
    public String getInstitutionName() {
        return institutionName;
    }

    /**
     * A method to return the url of the landing page of this institution.
     *
     * @return  The url of the landing page of this institution.
     */
    public String getIntitutionLandingUrl() {
        return intitutionLandingUrl;
    }

    /**
     * A method to set the configuration for the this institution.
     *
     * @param configuration The configuration for the this institution.
     */
    public void setConfiguration(HashMap<String,String> configuration) {
        this.configuration = configuration;
    }

    /**
     * A method to set the id of this institution.
     *
     * @param institutionId The id of this institution.
     */
    public void setInstitutionId(int institutionId) {
        this.institutionId = institutionId;
    }

    /**
     * A method to set the name of this institution.
     *
     * @param institutionName The name of this institution.
     */
    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    /**
     * A method to set the url of the landing page of this institution.
     *
     * @param intitutionLandingUrl The url of the landing page of this institution.
     */
    public void setIntitutionLandingUrl(String intitutionLandingUrl) {
        this.intitutionLandingUrl = intitutionLandingUrl;
    }
}
