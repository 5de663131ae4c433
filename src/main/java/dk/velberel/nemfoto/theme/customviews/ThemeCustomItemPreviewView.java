/*
 * Builds a horizontal strip of small thumbnails for a list of album items, inside a layout
 * inflated by both constructors. init adds one image view for each of the first five items and,
 * when there are more, shows a "+n" text giving how many were left out. Audio items get a fixed
 * icon; other items load their thumbnail file with Picasso when the file exists.
 */
package dk.velberel.nemfoto.theme.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;

import java.io.File;
import java.util.List;

/**
 * Preview item for selecting a theme from list
 */

public class ThemeCustomItemPreviewView extends RelativeLayout {
    private LinearLayout previewItemLayout;
    private TextView tvRemainingItems;

    public ThemeCustomItemPreviewView(Context context) {
        super(context);
        View.inflate(context, R.layout.fragment_theme_album_preview, this);
        initViews();
    }

    public ThemeCustomItemPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.fragment_theme_album_preview, this);
        initViews();
    }

    private void initViews() {
        previewItemLayout = findViewById(R.id.linearlayout_theme_preview_album_items);
        tvRemainingItems = findViewById(R.id.textview_theme_remaining_unshown_items);

    }

    public void init(List<AlbumItem> items) {
        // These sizes go straight into LayoutParams, which take pixels, so the thumbnails are 70
        // by 70 pixels on every screen density.
        int width = 70;
        int height = 70;
        // Checking if it exceeds if it does, then show "+x" item for indicating more elements
        int index = 0;
        // One LayoutParams object is shared by every image view this call creates.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width, height);
        for (final AlbumItem item : items) {
            // index stops rising once it reaches five, so remaining is the same on each later
            // pass; with 8 items it is 8 - 5 = 3 and the text reads "+3".
            if (index >= 5) {
                tvRemainingItems.setVisibility(View.VISIBLE);
                int remaining = items.size() - index;
                tvRemainingItems.setText("+" + String.valueOf(remaining));
            } else {
                // With five items or fewer this branch runs for every item, so the count text ends
                // hidden.
                tvRemainingItems.setVisibility(View.GONE);

                final ImageView ivPreviewItem = new ImageView(getContext());
                // The 8 pixels of right padding space the thumbnails apart inside the 70 pixel
                // box.
                ivPreviewItem.setPadding(0, 0, 8, 0);
                ivPreviewItem.setLayoutParams(param);
                if (item.getMediaType() == MediaType.AUDIO) {
                    ivPreviewItem.setImageDrawable(getResources().getDrawable(R.drawable.icon_audio_representation));
                } else {
                    // A null thumbnail path or a missing file leaves the image view blank but
                    // still adds it to the strip.
                    if (item.getThumbnailUrl(getContext()) != null) {
                        final File f = new File(item.getThumbnailUrl(getContext()));
                        if (f.exists()) {
                            // Posting to the main looper runs the Picasso load on a later
                            // main-thread pass instead of during init.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.get().load(f).fit().centerCrop().into(ivPreviewItem);
                                }
                            });
                        }
                    }

                }
                // Views are added after any children the layout already holds.
                previewItemLayout.addView(ivPreviewItem);
                index++;
            }
        }
    }
}
