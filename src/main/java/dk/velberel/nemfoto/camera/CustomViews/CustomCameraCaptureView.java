/*
 * A capture button that shows either a still-picture icon or a video icon with a film spinner.
 * init switches between the two by media type, and getIvVideoFilmSpinner hands out the spinner so
 * callers can change or animate it.
 */
package dk.velberel.nemfoto.camera.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.MediaType;

public class CustomCameraCaptureView extends RelativeLayout {
    private ImageView ivPictureCapture, ivVideoCapture, ivVideoFilmSpinner;

    public CustomCameraCaptureView(Context context) {
        super(context);
        inflate(context, R.layout.fragment_camera_video_play_capture, this);
        initViews();
    }

    public CustomCameraCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_camera_video_play_capture, this);
        initViews();
    }

    public ImageView getIvVideoFilmSpinner() {
        return ivVideoFilmSpinner;
    }

    private void initViews() {
        ivPictureCapture = findViewById(R.id.imageview_camera_capture_image);
        ivVideoCapture = findViewById(R.id.imageview_camera_video_play);
        ivVideoFilmSpinner = findViewById(R.id.imageview_camera_film_spinner);
        // Raises the spinner above its siblings in this RelativeLayout, so it is drawn over the
        // video icon.
        ivVideoFilmSpinner.bringToFront();
    }

    public void init(MediaType mediaType) {
        if (mediaType.equals(MediaType.PICTURE)) {
            ivPictureCapture.setVisibility(VISIBLE);
            ivVideoCapture.setVisibility(GONE);
            ivVideoFilmSpinner.setVisibility(GONE);
        } else {
            ivPictureCapture.setVisibility(GONE);
            ivVideoCapture.setVisibility(VISIBLE);
            ivVideoFilmSpinner.setVisibility(VISIBLE);
        }
    }
}
