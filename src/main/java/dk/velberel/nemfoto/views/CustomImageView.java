/*
 * Image view that always measures as a square whose side is the width the normal measure pass
 * produced.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height is replaced by the measured width after the normal pass, so a 300 x 180 result
        // becomes 300 x 300.
        int width = getMeasuredWidth();
        int height = width;

        setMeasuredDimension(width, height);
    }
}
