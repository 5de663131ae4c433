/*
 * Shared constants for the login component. They hold an intent-extra key for the login type and
 * request codes that tell apart activity results from the login, validation and NemID flows. The
 * rest are key strings for stored or passed values such as user and institution data,
 * configuration, app metadata, the API base URL and the login token.
 */
package dk.velberel.commonmodules.logincomponent;

public class KeyVariables {

    public static final String LOGIN_TYPE_INTENT_KEY = "LOGIN_TYPE";

    /**
     * The three request codes must stay distinct so a result handler can tell which flow returned.
     */
    public static final int LOGIN_REQUEST_CODE = 100;
    public static final int VALIDATION_REQUEST_CODE = 101;
    public static final int NEM_ID_REQUEST_CODE = 102;

    public static final String INSTANCE_GUID = "instance_guid_post_pincode";


    public static final String CACHE_UTIL_KEY = "cache_utl_quick_login";

    public static final String CUSTOMER_NAME = "customer_name";
    public static final String HAS_NEM_ID = "has_nem_id";
    public static final String SAVED_USERS = "saved_users";
    public static final String USER_ID = "user_id";
    public static final String INSTITUTION_ID = "institution_id";
    public static final String LAST_USER_TO_LOGIN = "last_user_to_login";

    /**
     * Configuration keys
     */
    public static final String CONFIGURATION_KEY = "institution_configurations";
    public static final String APP_META = "app_meta";
    public final  static  String LANDING_PAGE_URL= "landing_page_url";

    /**
     * NemIdActivity reads the API base URL from its launching intent's extras under this key.
     */
    public static final String BASE_API_URL_KEY = "base_api_url";
    public static final String APP_TYPE = "app_type";
    public static final String PLATFORM_TYPE = "platform_type";
    public static final String LANGUAGE = "language";

    public static final String INSTITUTION_NAME = "institution_name";
    public static final String VERSION_NUMBER = "version_number";
    /**
     * NemIdActivity returns the session token in its result intent under this key.
     */
    public static final String LOGIN_TOKEN = "login_token";


}
