/*
 * Static helpers that read the screen size in pixels, convert pixels to density-independent pixels
 * and decide whether the device counts as a big tablet. getScreenSize asks the context's default
 * Display, while getScreenWidth and pixelToDp read the system resources' display metrics, so no
 * context is needed there.
 */
package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Utils
{
    /**
     * Slots of the two-element array that getScreenSize fills: width first, height second.
     */
    private static final int WIDTH_INDEX = 0;
    private static final int HEIGHT_INDEX = 1;
    private static final int sWIDTH_FOR_BIG_TABLET_IN_DP = 720;

    public static int[] getScreenSize(final Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int[] screenSize = new int[] { 0, 0 };
        getScreenSizeFromPoint(display, screenSize);
        // Each fallback runs only while width or height is still 0. The order is Display.getSize,
        // then getMetrics, then the deprecated getWidth and getHeight; if all three give 0, the
        // caller gets {0, 0}.
        if (!isScreenSizeRetrieved(screenSize))
            getScreenSizeFromDisplayMetrics(display, screenSize);
        if (!isScreenSizeRetrieved(screenSize))
            getScreenSizeFromDisplay(display, screenSize);

        return screenSize;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * A width of at least 720 dp counts as big; for example 1600 px at density 2.0 gives 800 dp.
     */
    public static boolean isBigTablet() {
        return (Utils.pixelToDp(Utils.getScreenWidth()) >= sWIDTH_FOR_BIG_TABLET_IN_DP);
    }

    private static boolean isScreenSizeRetrieved(final int[] screenSize)
    {
        return screenSize[Utils.WIDTH_INDEX] != 0 && screenSize[Utils.HEIGHT_INDEX] != 0;
    }

    private static void getScreenSizeFromPoint(final Display display, final int[] screenSize)
    {
        Point point = new Point();
        display.getSize(point);
        screenSize[Utils.WIDTH_INDEX] = point.x;
        screenSize[Utils.HEIGHT_INDEX] = point.y;
    }

    private static void getScreenSizeFromDisplayMetrics(final Display display, final int[] screenSize)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenSize[Utils.WIDTH_INDEX] = displayMetrics.widthPixels;
        screenSize[Utils.HEIGHT_INDEX] = displayMetrics.heightPixels;
    }

    @SuppressWarnings("deprecation")
    private static void getScreenSizeFromDisplay(final Display display, final int[] screenSize)
    {
        screenSize[Utils.WIDTH_INDEX] = display.getWidth();
        screenSize[Utils.HEIGHT_INDEX] = display.getHeight();
    }

    public static int pixelToDp(int pixel) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Divides by the density and truncates toward zero: 1080 px at density 2.625 gives 411.43,
        // returned as 411.
        int dp = (int)(pixel / density);
        return dp;
    }
}
