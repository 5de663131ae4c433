/*
 * Receives notice that compression is starting and the list of output paths that succeeded.
 */
package dk.velberel.nemfoto.compressor.video;

import java.util.List;

public interface TaskCompleteCallback {
    public void taskCompleteDone(List<String> paths);
    public void doingInBackground();
}
