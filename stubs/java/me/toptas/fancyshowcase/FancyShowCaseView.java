// Stand-in for FancyShowCaseView (library not on Maven Central): a dimmed overlay over the
// activity's content with a custom layout, and a ring around the view it focuses on.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focusView;
    private final int layoutId;
    private final OnViewInflateListener inflateListener;
    private final boolean closeOnTouch;
    private final Animation exitAnimation;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable onRemoved;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        layoutId = builder.layoutId;
        inflateListener = builder.inflateListener;
        closeOnTouch = builder.closeOnTouch;
        exitAnimation = builder.exitAnimation;
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        setWillNotDraw(false);
        setClickable(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6);
        ringPaint.setColor(Color.WHITE);
    }

    void show(Runnable whenRemoved) {
        onRemoved = whenRemoved;
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (layoutId != 0) {
            View custom = LayoutInflater.from(activity).inflate(layoutId, this, false);
            addView(custom);
            if (inflateListener != null) {
                inflateListener.onViewInflated(custom);
            }
        }
        if (closeOnTouch) {
            setOnClickListener(v -> hide());
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusView != null && focusView.getWidth() > 0) {
            Rect target = new Rect();
            Rect own = new Rect();
            focusView.getGlobalVisibleRect(target);
            getGlobalVisibleRect(own);
            target.offset(-own.left, -own.top);
            canvas.drawCircle(target.exactCenterX(), target.exactCenterY(),
                    Math.max(target.width(), target.height()) / 2f + 12, ringPaint);
        }
    }

    /** Plays the exit animation; its listener (set by the caller) removes the view. */
    public void hide() {
        if (exitAnimation != null) {
            startAnimation(exitAnimation);
        } else {
            removeView();
        }
    }

    public void removeView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            if (onRemoved != null) {
                onRemoved.run();
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private int layoutId;
        private OnViewInflateListener inflateListener;
        private boolean closeOnTouch = true;
        private Animation exitAnimation;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            layoutId = layoutResource;
            inflateListener = listener;
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            closeOnTouch = close;
            return this;
        }

        public Builder exitAnimation(Animation animation) {
            exitAnimation = animation;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
