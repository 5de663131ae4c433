package dk.velberel.nemfoto.utils;

/**
 * Set when loading a media file ran out of memory, so the screen can tell the user.
 */
public class OutOfMemoryMediaHelper {
    public static boolean wasOutOfMemoryException = false;
}
