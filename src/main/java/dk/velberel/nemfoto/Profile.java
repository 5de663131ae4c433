/*
 * Lazily created singleton holding the current institution id and user id. Both are 0 until set,
 * and getInstance returns the same object on every call.
 */
package dk.velberel.nemfoto;

public class Profile {

    private int institutionId;
    private int userId;
    private static Profile self;

    public static Profile getInstance() {
        if (self == null) {
            self = new Profile();
        }
        return self;
    }

    public int getInstitutionId() {
        return institutionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setInstitutionId(int institutionId) {
        this.institutionId = institutionId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
