/*
 * View helpers that convert dp to pixels, collect the direct children whose tags match a list, and
 * set bottom-only padding from a dp value.
 */
package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtils {

    public static int dpToPx(int dp, Context context) {
        // Scales by xdpi over the default 160 dpi and rounds, so 10 dp at an xdpi of 320 gives 20
        // px.
        float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public static ArrayList<View> getViewsByTags(ViewGroup root, ArrayList<String> tags){
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            Object childTag = child.getTag();
            String currentTag = childTag != null ? childTag.toString() : null;

            // Only direct children of root are checked, and a child is added once per equal entry
            // in tags, so a tag listed twice adds it twice.
            for (String tag: tags) {
                if (currentTag != null && currentTag.equals(tag))
                    views.add(child);
            }
        }
        return views;
    }

    public static void setPadding(View view, int bottomPadding, Context context) {
        // Left, top and right padding are reset to 0. The bottom value is multiplied by density
        // and truncated, so 8 at density 2.5 gives 20.
        view.setPadding(0, 0, 0, (int)(0.0F + bottomPadding * context.getResources().getDisplayMetrics().density));
    }

}
