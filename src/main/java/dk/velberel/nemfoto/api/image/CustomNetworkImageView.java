/*
 * Extends NetworkImageView so it can show a locally supplied bitmap instead of the URL image, and
 * tells an optional LayoutSender after every layout pass. setLocalImageBitmap records the bitmap
 * and requests a layout, and onLayout then applies it. setImageUrl clears the local flag, so the
 * network image shows again from the next load.
 */
package dk.velberel.nemfoto.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.commonmodules.logincomponent.utils.listeners.LayoutListener;
import dk.velberel.commonmodules.logincomponent.utils.listeners.LayoutSender;

/**
 * This class handles the Image, and sending layout changes to the containing View
 */
public class CustomNetworkImageView extends NetworkImageView implements LayoutListener {

    private LayoutSender mLayoutSender;

    private Bitmap mLocalBitmap;
    private boolean mShowLocal;



    public CustomNetworkImageView(Context context) {
        this(context, null);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs after super.onLayout, where NetworkImageView loads its URL image, so the local
        // bitmap replaces whatever that load set.
        if (mShowLocal) {
            setImageBitmap(mLocalBitmap);
        }

        // Notified after the bitmap is chosen, so the listener sees the final image state of this
        // pass.
        if (mLayoutSender != null ) {
            mLayoutSender.onLayoutChange();
        }
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cleared before calling super so the next layout no longer covers the network image with
        // the local one.
        mShowLocal = false;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setLayoutSender(LayoutSender sender) {
        mLayoutSender = sender;
    }

    public void setLocalImageBitmap(Bitmap bitmap) {
        // A null bitmap leaves mShowLocal as it was, so if it was already true the next layout
        // shows a null bitmap.
        if (bitmap != null) {
            mShowLocal = true;
        }
        mLocalBitmap = bitmap;
        // The bitmap is applied in onLayout, so this layout request is what makes it appear.
        requestLayout();
    }


}
