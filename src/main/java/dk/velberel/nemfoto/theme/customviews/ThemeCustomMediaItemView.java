/*
 * Shows a single album item as an image with an optional time text, inside a layout inflated by
 * both constructors. init picks what to show by media type: pictures load the media file, videos
 * load their thumbnail and show the formatted timestamp, and audio shows a fixed icon with the
 * timestamp. The shown item is kept in a public field, and clickImage attaches a tap listener to
 * the image alone.
 */
package dk.velberel.nemfoto.theme.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.utils.GeneralUtils;

import java.io.File;

/**
 * View for displaying the preview element
 */

public class ThemeCustomMediaItemView extends RelativeLayout {
    private ImageView ivMediaItem;
    private TextView tvTimeStamp;
    /**
     * Set by init so code handling a tap can read which item this view shows.
     */
    public AlbumItem item;

    public ThemeCustomMediaItemView(Context context) {
        super(context);
        View.inflate(context, R.layout.fragment_documentation_theme_media_item, this);
        initViews();
    }

    public ThemeCustomMediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.fragment_documentation_theme_media_item, this);
        initViews();
    }

    private void initViews() {
        ivMediaItem = findViewById(R.id.imageview_theme_media_item);
        tvTimeStamp = findViewById(R.id.imageview_theme_media_timestamp);
    }

    /**
     * A null path or a file that does not exist leaves the image view as it was.
     */
    private void loadImageFromPath(String path) {
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                Picasso.get().load(f).fit().centerCrop().into(ivMediaItem);
            }
        }
    }

    /**
     * Only taps on the image reach the listener, not taps on the rest of the view.
     */
    public void clickImage(OnClickListener clickListener) {
        ivMediaItem.setOnClickListener(clickListener);
    }

    /**
     * Media types other than picture, video and audio set nothing but the item field, and the time
     * text keeps the visibility it has in the layout.
     */
    public void init(AlbumItem albumItem) {
        this.item = albumItem;
        if (albumItem.getMediaType().equals(MediaType.PICTURE)) {
            // Pictures load the full media file, while videos use their thumbnail path.
            loadImageFromPath(albumItem.getPathForMedia(getContext()));
        } else if (albumItem.getMediaType().equals(MediaType.VIDEO)) {
            loadImageFromPath(albumItem.getThumbnailUrl(getContext()));
            // The time text is shown for videos and audio only, and is formatted from the item's
            // timestamp by GeneralUtils.
            tvTimeStamp.setVisibility(VISIBLE);
            tvTimeStamp.setText(GeneralUtils.getTimeFormatedStringFromMillisecondInt(albumItem.getTimestamp()));
        } else if (albumItem.getMediaType() == MediaType.AUDIO) {
            ivMediaItem.setImageDrawable(getResources().getDrawable(R.drawable.icon_audio_representation));
            tvTimeStamp.setVisibility(VISIBLE);
            tvTimeStamp.setText(GeneralUtils.getTimeFormatedStringFromMillisecondInt(albumItem.getTimestamp()));
        }
    }



}
