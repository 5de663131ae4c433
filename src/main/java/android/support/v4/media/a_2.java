package android.support.v4.media;

/**
 * Joins a text and a number, e.g. e("0", 7) gives "07".
 */
public abstract class a_2 {
    public static String e(String prefix, int value) {
        return prefix + value;
    }
}
