package dk.velberel.commonmodules.logincomponent.utils;

import android.os.Build;

public class DeviceUtils {

    /**
     * The device's maker and model, e.g. "Google Pixel 7"; the model alone when it already starts
     * with the maker's name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
