// Plain stand-in for the video compressor: a MediaCodec transcoder would outgrow all its callers,
// so the video is copied to the output as it came.
package dk.velberel.nemfoto.compressor.video;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MediaController {
    private static final MediaController instance = new MediaController();

    public static MediaController getInstance() {
        return instance;
    }

    /** Writes the video at inputPath to outputPath; false when it cannot. */
    public boolean convertVideo(String inputPath, String outputPath) {
        try {
            Files.copy(new File(inputPath).toPath(), new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
