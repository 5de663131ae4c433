/*
 * Shows a picture of the current theme above a record button and a save button. It records
 * microphone audio as 3GP with AMR-NB into a file beside the picture, and on save marks the album
 * item as a photo with sound. The item is looked up once in onCreate by its index in the current
 * theme's album items. Its media path decides where the recording goes and whether saving is
 * allowed at the start. At most one MediaRecorder lives in the recorder field, from start until
 * stop, and onPause stops it.
 */
package dk.velberel.nemfoto.photosound;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.utils.MediaUtil;

/**
 * Records a sound for a picture of the current theme. Saving turns the item into a PhotoSound
 * whose recording lies beside the picture, under the picture's path plus ".3gp".
 */
public class PhotoSoundFragment extends BaseFragment {
    private int albumItemIndex;
    private AlbumItem item;
    private MediaRecorder recorder;
    private Button recordButton;
    private Button saveButton;

    public static PhotoSoundFragment newInstance(int albumItemIndex) {
        PhotoSoundFragment fragment = new PhotoSoundFragment();
        // Set straight on the instance rather than in arguments, so after the system recreates the
        // fragment the index is back to 0.
        fragment.albumItemIndex = albumItemIndex;
        return fragment;
    }

    /**
     * For example, a picture at /x/a.jpg records to /x/a.jpg.3gp.
     */
    public static String getSoundPath(AlbumItem item, android.content.Context context) {
        return item.getPathForMedia(context) + ".3gp";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = AppCacheSingleton.getInstance().getCurrentTheme().getAssociatedAlbumItems().get(albumItemIndex);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView picture = new ImageView(context);
        picture.setAdjustViewBounds(true);
        Picasso.get().load(new File(item.getPathForMedia(context))).fit().centerInside().into(picture);
        // Height 0 with weight 1 lets the picture take whatever height the two buttons leave.
        layout.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        recordButton = new Button(context);
        recordButton.setText(R.string.photosound_record);
        recordButton.setOnClickListener(v -> toggleRecording());
        layout.addView(recordButton);
        saveButton = new Button(context);
        saveButton.setText(R.string.photosound_save);
        // At the start, saving is allowed only if a recording for this picture already exists from
        // an earlier session.
        saveButton.setEnabled(new File(getSoundPath(item, context)).exists());
        saveButton.setOnClickListener(v -> save());
        layout.addView(saveButton);
        return layout;
    }

    private void toggleRecording() {
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(getSoundPath(item, context));
            try {
                recorder.prepare();
            } catch (IOException e) {
                // A failed prepare releases and clears the recorder, so the next tap starts over
                // and the buttons keep their state.
                recorder.release();
                recorder = null;
                return;
            }
            recorder.start();
            recordButton.setText(R.string.photosound_stop);
            // Save stays disabled while recording, so the item cannot be saved against a file
            // still being written.
            saveButton.setEnabled(false);
        } else {
            stopRecording();
            recordButton.setText(R.string.photosound_record);
            saveButton.setEnabled(true);
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            // The null check lets onPause call this when nothing is recording.
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    private void save() {
        item.setPhotoSound(true);
        item.setMediaCategoryType(MediaCategoryType.PhotoSound);
        // The sound's length in milliseconds, or 0 when it cannot be read, becomes the item's
        // timestamp.
        item.setTimestamp(new MediaUtil().getDurationOfVideo(getSoundPath(item, context), context));
        activityCallback.removeLastFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends a running recording and releases the microphone; the button
        // texts are not reset here.
        stopRecording();
    }
}
