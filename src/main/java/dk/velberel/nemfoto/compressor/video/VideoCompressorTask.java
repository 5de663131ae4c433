/*
 * Compresses a batch of videos off the main thread, converting each source path to its mapped
 * output path with the shared MediaController instance. The callback is told before work starts.
 * Afterwards it receives only the output paths whose conversion succeeded, in map iteration order.
 * The callback is held weakly, so the task does not keep it alive.
 */
package dk.velberel.nemfoto.compressor.video;

import android.os.AsyncTask;

import dk.velberel.nemfoto.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoCompressorTask extends AsyncTask<Void, Void, List<String>> {

    private static final String TAG = "album_fragment";
    /**
     * Weak, so the callback's owner can be collected while the task runs; onPostExecute skips
     * delivery once it is cleared.
     */
    private WeakReference<TaskCompleteCallback> callbackWeakReference;
    /**
     * Keys are source video paths; values are where each compressed copy is written.
     */
    private Map<String, String> inputOutputPath;

    public VideoCompressorTask(TaskCompleteCallback callback, Map<String, String> inputOutputPath) {
        this.callbackWeakReference = new WeakReference<>(callback);
        this.inputOutputPath = inputOutputPath;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        TaskCompleteCallback callback = callbackWeakReference.get();
        callback.doingInBackground();
    }

    @Override
    public List<String> doInBackground(Void... voids) {
        List<String> compressAbleVideos = new ArrayList<>();
        for (Map.Entry<String, String> entry : this.inputOutputPath.entrySet()) {

            // Once cancelled, the loop skips every remaining entry instead of breaking out.
            if (!isCancelled()) {

                String inputPath = entry.getKey();
                String outputPath = entry.getValue();

                if (MediaController.getInstance().convertVideo(inputPath, outputPath)) {
                    compressAbleVideos.add(outputPath);
                } else {
                    // Conversion failed: remove both the output and the source file
                    FileUtils.deleteFileByUrl(outputPath);
                    FileUtils.deleteFileByUrl(inputPath);
                }

            }

        }

        return compressAbleVideos;
    }

    @Override
    public void onPostExecute(List<String> strings) {
        super.onPostExecute(strings);
        if (!isCancelled()) {
            TaskCompleteCallback callback = callbackWeakReference.get();
            if (callback != null) {
                callback.taskCompleteDone(strings);
            }
        }

    }
}
