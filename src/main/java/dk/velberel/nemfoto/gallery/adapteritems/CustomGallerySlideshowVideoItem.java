/*
 * Holds a slideshow page built from the video layout. Each constructor inflates that layout into
 * this view and then calls initViews, so both ways of creating the view produce the same children.
 */
package dk.velberel.nemfoto.gallery.adapteritems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import dk.velberel.nemfoto.R;

public class CustomGallerySlideshowVideoItem extends RelativeLayout {

    private VideoView vvSlideshowVideo;

    public CustomGallerySlideshowVideoItem(Context context) {
        super(context);
        inflate(context, R.layout.activity_video_layout, this);
        initViews();
    }

    public CustomGallerySlideshowVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.activity_video_layout, this);
        initViews();
    }

    private void initViews() {
    }

    public void init(String path) {
    }


}
