package dk.velberel.commonmodules.logincomponent.models.profile;

import com.google.gson.annotations.SerializedName;

import dk.velberel.commonmodules.logincomponent.utils.helpers.StringHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class EmployeeLoginProfile implements Serializable {

    /**
     * The single instance of this class.
     */
    private static EmployeeLoginProfile self;

    /**
     * Empty class constructor.
     */
    public EmployeeLoginProfile(){}

    /**
     * Static method to return instantiation of this class.
     *
     * @return  Instance of this class.
     */
    public static EmployeeLoginProfile getInstance()
    {
        // Created lazily on first use. After setSelf(null), the next call creates a fresh empty
        // profile.
        if (self == null)
            self = new EmployeeLoginProfile();

        return self;
    }

    /**
     * Method to set the instance of this class.
     *
     * @param instance Instance of this class.
     */
    public static void setSelf(EmployeeLoginProfile instance)
    {
        self = instance;
    }

    @SerializedName("Id") private int id;
    @SerializedName("Name") private String name;
    @SerializedName("Username") private String username;
    @SerializedName("HasPincode") private boolean hasPincode;
    @SerializedName("PincodeLength") private int pincodeLength;
    @SerializedName("ProfileImageUrl") private String profileImageUrl;
    /**
     * A value of 0 means no colour has been set. LoginPrefUtils relies on this to decide whether
     * to keep an old colour or pick a random one.
     */
    private int defaultProfileImageColour;

    @SerializedName("Institutions") private InstitutionModel[] institutions;
    /**
     * Points at one element of institutions, chosen by id in setPreviouslySelectedInstitutionId.
     * It is null until a matching id is set.
     */
    private InstitutionModel previouslySelectedInstitution;

    /**
     * A method to return if there is a pincode attached to this employee.
     *
     * @return  True if a pincode has been set, false if not.
     */
    public boolean doesHavePincode() {
        return hasPincode;
    }

    /**
     * A method to return the default profile image colour of this employee.
     *
     * @return  The default profile image colour. 0 if not set.
     */
    public int getDefaultProfileImageColour() {
        return defaultProfileImageColour;
    }

    /**
     * A method to return the id of this employee.
     *
     * @return  The id of this employee.
     */
    public int getId() {
        return id;
    }

    /**
     * A method to return the initials of this employee.
     *
     * @return  The initials of this employee.
     */
    public String getInitials() {
        String result = "";

        // A null or empty name gives "" and the helper is not called.
        if (name != null && !name.isEmpty()) {
            result = StringHelper.Companion.getInitials(name);
        }

        return result;
    }

    /**
     * A method to return the institutions this employee is attached to, sorted by name.
     *
     * @return  The institutions this employee is attached to.
     */
    public InstitutionModel[] getInstitutions() {
        // Null when the JSON has no "Institutions" key (Gson leaves it null) or the profile was
        // built without one; null is returned as it is. Sorting happens in place on the field, so
        // every call reorders the stored array and returns that same array. Every institution
        // needs a non-null name for compareTo.
        if (institutions != null && institutions.length > 0)
        {
            Arrays.sort(institutions, new Comparator<InstitutionModel>() {
                @Override
                public int compare(InstitutionModel institution1, InstitutionModel institution2) {
                    return institution1.getInstitutionName().compareTo(institution2.getInstitutionName());
                }
            });
        }
        return institutions;
    }

    /**
     * A method to return the name of this employee.
     *
     * @return  The name of this employee.
     */
    public String getName() {
        return name;
    }

    /**
     * A method to return the pincode length of this employee.
     *
     * @return  The pincode length of this employee.
     */
    public int getPincodeLength() {
        return pincodeLength;
    }

    /**
     * A method to return the previously selected institution for this employee.
     *
     * @return  The previously selected institution for this employee.
     */
    public InstitutionModel getPreviouslySelectedInstitution() {
        return previouslySelectedInstitution;
    }

    /**
     * A method to return the employee's profile image url.
     *
     * @return  The employee's profile image url.
     */
    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /**
     * A method to return the username.
     *
     * @return  The username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * A method to update the default profile image colour of this employee.
     *
     * @param defaultProfileImageColour The default profile image colour to set for this employee.
     */
    public void setDefaultProfileImageColour(int defaultProfileImageColour) {
        this.defaultProfileImageColour = defaultProfileImageColour;
    }

    /**
     * A method to set the id of the previously selected institution.
     *
     * @param previouslySelectedInstitutionId   The id of the previously selected institution to set for this employee.
     */
    public void setPreviouslySelectedInstitutionId(int previouslySelectedInstitutionId) {
        // There is no break, so if several institutions share the id, the last one wins. If no id
        // matches, the current selection is left unchanged rather than cleared. institutions must
        // be non-null.
        for(InstitutionModel institution : institutions){
            if(institution.getInstitutionId() == previouslySelectedInstitutionId){
                this.previouslySelectedInstitution = institution;
            }
        }
    }

    /**
     * Class constructor.
     *
     * @param name The name of the employee.
     * @param profileImageUrl   The url of the employee's profile image.
     */
    public EmployeeLoginProfile(String name, String profileImageUrl){
        // Profiles built with this constructor always have id 0.
        this.id = 0;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
