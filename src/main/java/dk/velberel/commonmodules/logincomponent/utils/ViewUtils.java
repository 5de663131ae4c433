package dk.velberel.commonmodules.logincomponent.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.api.LoginApplicationContext;

import java.util.Locale;

public class ViewUtils {

    /**
     * A method for changing the paging indicator dots.
     *
     * @param count The amount of dots.
     * @param layout The layout containing the image views for the dots.
     * @param position Position of the current selected dot.
     * @param shouldPagingBeShown Boolean value indicating whether or not the paging dots should be shown.
     */
    public static void changeDot(int count, LinearLayout layout, int position, boolean shouldPagingBeShown) {
        // Clearing first stops repeated calls from stacking dots.
        layout.removeAllViews();
        //Only show the dots if the count isn't one and the paging dots should be shown.
        if (count != 1 && shouldPagingBeShown) {
            for (int i = 0; i < count; i++) {
                layout.setVisibility(View.VISIBLE);
                ImageView img = new ImageView(LoginApplicationContext.getAppContext());
                // A position outside 0..count-1 leaves every dot hollow.
                if (i == position) {
                    img.setImageResource(R.drawable.small_circle_solid);
                } else {
                    img.setImageResource(R.drawable.small_circle_hollow);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so this is 5px on each side whatever the screen
                // density.
                layoutParams.setMargins(5,0,5,0);
                img.setLayoutParams(layoutParams);
                layout.addView(img);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * A method to get the language code for the currently selected app locale.
     *
     * @return The language code for the currently selected app locale.
     */
    private static String getSysAppLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A method to get the language code for the currently selected app locale with the country also included.
     *
     * @return The language code for the currently selected app locale with the country also included.
     */
    private static String getSysAppLanguageWithCountryCode() {
        String lang = Locale.getDefault().getLanguage();

        String strCountry = Locale.getDefault().getCountry();
        // Appends the country when there is one, e.g. "da" and "DK" give "da-DK".
        if (strCountry != null && !strCountry.isEmpty())
            lang += "-" + strCountry;

        return lang;
    }

    /**
     * A method to set the languages of the activity based on the users shared preferences. If no
     * locale has been set we assume that the system default should be used.
     *
     * @param activity The current activity context.
     */
    public static void setActivityLanguage(Activity activity) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored value is passed as the language argument of Locale, so it is expected to be a
        // bare language code such as "da".
        String locale = sharedPrefs.getString("pref_locale", "");
        if (locale == null || locale.isEmpty())
            locale = getSysAppLanguage();

        Locale myLocale = new Locale(locale);
        // This changes the process-wide default, so later Locale.getDefault() calls, including
        // getSysAppLanguage, return this language.
        Locale.setDefault(myLocale);
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        // Resources resolved after this call use the new locale. Views that are already inflated
        // keep their current text.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * A method for setting the color of a drawable.
     *
     * @param drawable The drawable in question.
     * @param color The color to set the drawable with.
     */
    public static void setDrawableColor(Drawable drawable, int color) {
        // The drawable is changed in place. Types other than these three are left untouched, with
        // no error.
        if (drawable instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            // cast to 'ColorDrawable'
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            colorDrawable.setColor(color);
        }
    }
}
