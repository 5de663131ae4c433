/*
 * Adds default User-Agent, Accept-Language and Assemble-Metadata headers to a request's header
 * map, using the app metadata held by LoginVolleySingleton.
 */
package dk.velberel.commonmodules.logincomponent.api.requests;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;

import java.util.Map;

public class LoginRequestUtils {

    /**
     * The map is changed in place, and a header the caller already set is kept as it is, even when
     * its value differs from the default.
     */
    public static void addStandartHeaders(Map<String, String> headers) {
        LoginVolleySingleton volleySingleton = LoginVolleySingleton.getInstance();

        //user-agent
        if (!headers.containsKey("User-Agent")) {
            headers.put("User-Agent", volleySingleton.getAppMeta().getAppType());
        }

        //accept-language
        if (!headers.containsKey("Accept-Language")) {
            headers.put("Accept-Language", volleySingleton.getAppMeta().getLanguage());
		}
		
		//assemble-metadata
        if (!headers.containsKey("Assemble-Metadata")) {
            headers.put("Assemble-Metadata", volleySingleton.getAppMetaDataModelAsJsonString());
        }
    }

}
