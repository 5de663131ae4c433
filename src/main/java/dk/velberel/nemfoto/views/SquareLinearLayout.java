/*
 * Linear layout that measures itself as a square whose side is the smaller of the width and height
 * limits it receives.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

public class SquareLinearLayout extends LinearLayoutCompat
{
    public SquareLinearLayout(final Context context)
    {
        super(context);
    }

    public SquareLinearLayout(final Context context, final AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public SquareLinearLayout(final Context context, final AttributeSet attributeSet, final int defaultStyle)
    {
        super(context, attributeSet, defaultStyle);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the width spec for both dimensions, then its own size is set
        // to the smaller spec size. Width 400 and height 300 give 300 x 300, even though the
        // children were measured against 400.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int finalWith = measuredWidth;
        if (measuredWidth > measuredHeight){
            finalWith = measuredHeight;
        }
        setMeasuredDimension(finalWith, finalWith);
    }
}
