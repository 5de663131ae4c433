/*
 * Draws either a clipped picture or a placeholder disc, choosing on every onDraw by whether the
 * inherited image view currently holds a bitmap. setInitials and setDefaultImageColour change only
 * the placeholder and ask for a redraw; the picture itself comes from the parent class.
 */
package dk.velberel.commonmodules.logincomponent.api.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import dk.velberel.nemfoto.api.image.CustomNetworkImageView;

/**
 * Round avatar: the picture centre-cropped to a circle, or, while it holds no picture, the initials
 * on a disc of the default colour.
 */
public class RoundedNetworkImageView extends CustomNetworkImageView {
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so no path is allocated per frame.
     */
    private final Path clip = new Path();
    private String initials = "";

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setInitials(String initials) {
        // A null argument is kept as an empty string, so drawText never gets null.
        this.initials = initials == null ? "" : initials;
        invalidate();
    }

    public void setDefaultImageColour(int colour) {
        discPaint.setColor(colour);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // radius is half the shorter side. For example, a 100 by 80 view gives a centre of 50,40,
        // a radius of 40 and an initials text size of 32.
        float radius = Math.min(cx, cy);
        Drawable picture = getDrawable();
        // No URL and setImageBitmap(null) leave a BitmapDrawable that holds no bitmap.
        if (picture == null || (picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() == null)) {
            canvas.drawCircle(cx, cy, radius, discPaint);
            textPaint.setTextSize(radius * 0.8f);
            // ascent is negative and descent positive, so subtracting their average from cy puts
            // the middle of the text, not its baseline, on the centre.
            canvas.drawText(initials, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            return;
        }
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore keep the circular clip from affecting anything drawn on this canvas
        // after the picture.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
