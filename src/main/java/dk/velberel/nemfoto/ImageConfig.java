/*
 * Image dimension limits: minimum 720, maximum 960, portrait size 640.
 */
package dk.velberel.nemfoto;

public class ImageConfig {
    public static final int minHeightWidth = 720;
    public static final int maxHeightWidth = 960;
    public static final int portraitSize = 640;
}
