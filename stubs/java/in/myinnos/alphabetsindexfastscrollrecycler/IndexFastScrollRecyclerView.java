// Stand-in for AlphabetIndex-Fast-Scroll-RecyclerView (library not on Maven Central): a
// RecyclerView with an index bar of its adapter's sections; touching a letter scrolls to it.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barWidth = 40;
    private int cornerRadius = 5;
    private int textColor = Color.BLACK;
    private int highlightColor = Color.BLACK;
    private boolean highlightVisible = true;
    private int currentSection = -1;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.BLACK);
        barPaint.setAlpha(50);
    }

    public void setIndexBarCornerRadius(int radius) {
        cornerRadius = radius;
    }

    public void setIndexBarHighLateTextVisibility(boolean visible) {
        highlightVisible = visible;
    }

    public void setIndexBarTextColor(int colorResource) {
        textColor = ContextCompat.getColor(getContext(), colorResource);
    }

    public void setIndexbarHighLateTextColor(int colorResource) {
        highlightColor = ContextCompat.getColor(getContext(), colorResource);
    }

    public void setIndexBarTransparentValue(float value) {
        barPaint.setAlpha((int) (255 * value));
    }

    public void setIndexbarWidth(float width) {
        barWidth = width;
    }

    private Object[] sections() {
        return getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : new Object[0];
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        RectF bar = new RectF(getWidth() - barWidth, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, barPaint);
        float step = getHeight() / (float) sections.length;
        textPaint.setTextSize(Math.min(step * 0.8f, barWidth * 0.6f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sections.length; i++) {
            // The touched letter is only recoloured here; the real view also shows a preview box
            // with the letter while the list scrolls.
            textPaint.setColor(highlightVisible && i == currentSection ? highlightColor : textColor);
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), step * i + step * 0.75f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections.length > 0 && event.getX() >= getWidth() - barWidth) {
            int section = Math.max(0, Math.min(sections.length - 1, (int) (event.getY() / getHeight() * sections.length)));
            currentSection = section;
            scrollToPosition(((SectionIndexer) getAdapter()).getPositionForSection(section));
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
