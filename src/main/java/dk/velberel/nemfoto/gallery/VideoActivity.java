/*
 * Reads the item from the intent, resolves its path with getPathForMedia and plays it full screen
 * in a VideoView with the system's playback controls; the activity closes itself when playback
 * ends.
 */
package dk.velberel.nemfoto.gallery;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import dk.velberel.nemfoto.activities.BaseActivity;
import dk.velberel.nemfoto.album.AlbumItem;

/**
 * Plays the video or sound of the "albumitem" extra with the system's player.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put an AlbumItem under "albumitem".
        AlbumItem item = (AlbumItem) getIntent().getSerializableExtra("albumitem");
        VideoView player = new VideoView(this);
        setContentView(player);
        player.setMediaController(new MediaController(this));
        player.setVideoPath(item.getPathForMedia(this));
        player.setOnCompletionListener(mp -> finish());
        player.start();
    }
}
