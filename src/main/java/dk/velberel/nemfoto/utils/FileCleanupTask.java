package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class FileCleanupTask extends AsyncTask<String,Integer,String> {


    /**
     * Held weakly so a running task does not keep the Context from being collected.
     */
    private WeakReference<Context> contextReference;

    public FileCleanupTask(Context context) {
        contextReference = new WeakReference<>(context);
    }

    @Override
    public String doInBackground(String... strings) {
        FileCleanupManager manager = new FileCleanupManager();
        Context context = contextReference.get();
        // A screen collected before the task ran leaves the cleanup to the next start.
        if (context != null) manager.cleanupJunkFiles(context);
        return null;
    }


}
