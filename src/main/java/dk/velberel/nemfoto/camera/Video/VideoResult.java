package dk.velberel.nemfoto.camera.Video;

/**
 * A recorded video of the camera screen (the screen keeps a list of them).
 */
public class VideoResult {
}
