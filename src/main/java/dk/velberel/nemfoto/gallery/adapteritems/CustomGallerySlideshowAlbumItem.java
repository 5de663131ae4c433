/*
 * Shows one album item on a gallery slideshow page. The view inflates a layout holding a photo
 * view, a thumbnail view and a play-button overlay, then shows or hides them by media type.
 * setupGalleryItem picks the path: pictures load full-size into the photo view through Picasso,
 * videos load their thumbnail under the play button, and audio shows a fixed drawable in that same
 * spot. initViews must run after inflate, because its lookups only find children that are already
 * attached.
 */
package dk.velberel.nemfoto.gallery.adapteritems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;

import java.io.File;

public class CustomGallerySlideshowAlbumItem extends RelativeLayout {
   
    private ImageView ivSlideshowImage;
    private ImageView ivSlidshowVideo;
    private ImageView ivPlayButton;
    

    public CustomGallerySlideshowAlbumItem(Context context) {
        super(context);
        // inflate attaches the layout's children to this RelativeLayout, so findViewById in
        // initViews searches them directly.
        inflate(context, R.layout.fragment_gallery_slideshow_image_item, this);
        initViews();
    }

    public CustomGallerySlideshowAlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_gallery_slideshow_image_item, this);
        initViews();
    }

    private void initViews() {
        ivSlideshowImage = findViewById(R.id.imageview_gallery_slideshow_picture_item);
        ivSlidshowVideo = findViewById(R.id.imageview_gallery_slideshow_video_thumb_item);
        ivPlayButton = findViewById(R.id.imageview_video_play);
    }

    public void setupAudio(AlbumItem item) {
        ivSlideshowImage.setVisibility(GONE);
        ivSlidshowVideo.setVisibility(VISIBLE);
        ivPlayButton.setVisibility(VISIBLE);
        ivSlidshowVideo.setImageDrawable(getResources().getDrawable(R.drawable.icon_audio_representation));

    }


    /**
     * Any other media type changes nothing, so the views keep the visibility and content set by
     * the layout or by an earlier setup call.
     */
    public void setupGalleryItem(AlbumItem item) {
        if (item.getMediaType().equals(MediaType.PICTURE)) {
            setupImage(item);
        } else if (item.getMediaType().equals(MediaType.VIDEO)) {
            setupVideo(item);
        } else if (item.getMediaType() == MediaType.AUDIO) {
            setupAudio(item);
        }
    }
    
    public void setupImage(AlbumItem item) {
        ivSlideshowImage.setVisibility(VISIBLE);
        ivSlidshowVideo.setVisibility(GONE);
        ivPlayButton.setVisibility(GONE);
        // The media path is wrapped in a File, so Picasso reads it from local storage rather than
        // fetching a URL.
        File imgFile = new File(item.getPathForMedia(getContext()));
        Picasso.get().load(imgFile).into(ivSlideshowImage);
    }
    
    public void setupVideo(AlbumItem item) {
        ivSlideshowImage.setVisibility(GONE);
        ivSlidshowVideo.setVisibility(VISIBLE);
        ivPlayButton.setVisibility(VISIBLE);
        // The thumbnail location is also wrapped in a File, so it has to be a local path for
        // Picasso to load it.
        File videoFile = new File(item.getThumbnailUrl(getContext()));
        Picasso.get().load(videoFile).into(ivSlidshowVideo);
    }
    

}
