/*
 * Image view that pans and pinch-zooms its drawable through an image matrix. Setting a drawable
 * records its size and resets the matrix to a centred fit, using the view size that onMeasure
 * stores. Touches go to a ScaleGestureDetector for zoom, while one-finger moves translate the
 * matrix. Those moves are limited by scroll flags that every onDraw recomputes, and a short tap is
 * reported to an ImageClickListener. mScaleFactor tracks the matrix's scale and is shared by the
 * drag bounds, the zoom clamp and the static accessors.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import dk.velberel.commonmodules.logincomponent.utils.listeners.LayoutListener;
import dk.velberel.commonmodules.logincomponent.utils.listeners.LayoutSender;

import java.util.Calendar;

public class TouchImageView extends AppCompatImageView implements LayoutListener {

	/**
	 * Live transform for the drawable. A change to it shows only after setImageMatrix and
	 * invalidate.
	 */
	Matrix mMatrix = new Matrix();
	Matrix mSavedMatrix = new Matrix();
	private ImageClickListener clickListener;

	// image view drawable center translation offset
	float mCenterTransOffsetX;
	float mCenterTransOffsetY;

	// image view and drawable dimensions
	float mViewWidth;
	float mViewHeight;
	float mImgWidth;
	float mImgHeight;

	/**
	 * Mirrors the matrix's X scale. performCenterFit and initMatrix overwrite it, and onScale
	 * multiplies it.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * These bounds are applied only in onScale, so the scale that performCenterFit sets may fall
	 * outside them.
	 */
	private float minScale = 0.25f;
	private float maxScale = 5.f;

	private ScaleGestureDetector mScaleDetector;

	private PointF mLastDragPoint = new PointF();

	private LayoutSender mLayoutSender;
	private Context mContext;
	private boolean mDragging;
	private long startClickTime;
	private static final int MAX_CLICK_DURATION = 200;
	/**
	 * Set by setScrollability on each draw, and read by ACTION_MOVE to stop a drag from pulling an
	 * image edge into view.
	 */
	private boolean mCanScrollLeft;
	private boolean mCanScrollRight;
	private boolean mCanScrollUp;
	private boolean mCanScrollDown;

	public TouchImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

    /*
     * Override methods and method call-backs
     */

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable != null) {
			// Before the first onMeasure the view size fields are still 0, so the fit would target
			// an empty rectangle.
			mImgWidth = drawable.getIntrinsicWidth();
			mImgHeight = drawable.getIntrinsicHeight();
			performCenterFit();
		}
	}

	@Override
	public void setLayoutSender(LayoutSender layoutSender) {
		mLayoutSender = layoutSender;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		this.setScrollability();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mLayoutSender != null)
			mLayoutSender.onLayoutChange();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the size offered by the parent's spec, not the size the view finally measured.
		mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
		mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

    /*
     * Public methods
     */

	public boolean pagerCanScroll() {
		// the pager may only scroll when not dragging and at minimum zoom
		return !mDragging && (mScaleFactor == minScale);
	}

	/** The current pan and zoom. */
	public Matrix getDisplayMatrix() {
		return mMatrix;
	}

	/** Starts panning and zooming from the given matrix instead of the centre fit. */
	public void initMatrix(Matrix matrix) {
		// Copies the values, so later changes to the caller's matrix do not reach this view.
		// MSCALE_X equals the zoom only when the matrix has no rotation.
		mMatrix.set(matrix);
		float[] values = new float[9];
		matrix.getValues(values);
		mScaleFactor = values[Matrix.MSCALE_X];
		setImageMatrix(mMatrix);
	}

	public void setImageClickListener(ImageClickListener listener) {
		clickListener = listener;
	}

    /*
     * Private methods
     */

	private void init() {
		setImageMatrix(mMatrix);
		setScaleType(ImageView.ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PointF currentPoint = new PointF(event.getX(), event.getY());
		// The detector sees every event before the switch, so pinch scaling runs alongside the
		// drag handling.
		mScaleDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				startClickTime = Calendar.getInstance().getTimeInMillis();
				mDragging = true;
				mLastDragPoint.set(event.getX(), event.getY());
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger stops the drag so the pinch does not also pan. Dragging resumes
				// only on the next ACTION_DOWN.
				mDragging = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (mDragging) {
					// Delta is last point minus current point, and the translate negates it. A
					// finger moving from x=100 to 130 gives deltaX -30 and shifts the image +30,
					// so the image follows the finger.
					float deltaX = mLastDragPoint.x - currentPoint.x;
					float deltaY = mLastDragPoint.y - currentPoint.y;

					// With the left edge hidden by 10 px or less, a rightward finger move
					// (negative deltaX) is zeroed. The other three checks work the same way for
					// their own edges.
					if (!this.mCanScrollLeft) {
						deltaX = Math.max(0, deltaX);
					}
					if (!this.mCanScrollRight) {
						deltaX = Math.min(0, deltaX);
					}
					if (!this.mCanScrollUp) {
						deltaY = Math.max(0, deltaY);
					}
					if (!this.mCanScrollDown) {
						deltaY = Math.min(0, deltaY);
					}

					if (deltaX != 0 || deltaY != 0) {
						mMatrix.postTranslate(-deltaX, -deltaY);
						setImageMatrix(mMatrix);
						invalidate();
					}
					// Updated even when the move was clamped, so the blocked distance is never
					// applied later.
					mLastDragPoint.set(currentPoint);
				}
				break;

			case MotionEvent.ACTION_UP:
				mDragging = false;
				long endClickTime = Calendar.getInstance().getTimeInMillis();
				long clickDuration = endClickTime - startClickTime;
				// Time is measured from ACTION_DOWN alone, so a drag lifted within 200 ms also
				// counts as a click.
				if (clickDuration < MAX_CLICK_DURATION) {
					imageClicked();
				}
		}
		return true;

	}

	private void imageClicked() {
		if (clickListener != null) {
			clickListener.imageClicked();
		}
	}

	private void performCenterFit() {
		// setup matrix representing current transformation (center image)
		mMatrix.reset();

		// setup matrices for center fit transformation
		RectF mViewRect = new RectF(0, 0, mViewWidth, mViewHeight);
		RectF mImgRect = new RectF(0, 0, mImgWidth, mImgHeight);

		// center fit image into view
		mMatrix.setRectToRect(mImgRect, mViewRect, Matrix.ScaleToFit.CENTER);

		// extract center fit translation offset and drawable scale factor
		float[] mMatrixValues = new float[9];
		mMatrix.getValues(mMatrixValues);
		mCenterTransOffsetX = mMatrixValues[Matrix.MTRANS_X];
		mCenterTransOffsetY = mMatrixValues[Matrix.MTRANS_Y];
		mScaleFactor = mMatrixValues[Matrix.MSCALE_X];

		// update image matrix
		setImageMatrix(mMatrix);
	}

	private void setScrollability() {
		float zoomedWidth = (this.mImgWidth * this.mScaleFactor);
		float zoomedHeight = (this.mImgHeight * this.mScaleFactor);

		float matrixValues[] = new float[9];
		this.mMatrix.getValues(matrixValues);

		float leftEdge = matrixValues[Matrix.MTRANS_X];
		float topEdge = matrixValues[Matrix.MTRANS_Y];
		float rightEdge = leftEdge + zoomedWidth;
		float bottomEdge = topEdge + zoomedHeight;

		this.mCanScrollUp = (topEdge < 0);
		// Left and right allow 10 px of slack, while up and down compare the edges exactly.
		this.mCanScrollRight = (zoomedWidth > this.mViewWidth)
				&& ((rightEdge - mViewWidth) > 10);
		this.mCanScrollDown = (bottomEdge > this.mViewHeight);
		this.mCanScrollLeft = (leftEdge < -10);
	}

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float prevScaleFactor = mScaleFactor;
			// The result is clamped. At 4.0 with a pinch of 1.5, 6.0 becomes 5.0, and the matrix
			// is scaled by only 1.25 around the focus.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, maxScale));

			float dScale = mScaleFactor / prevScaleFactor;
			mMatrix.postScale(dScale, dScale, detector.getFocusX(),
					detector.getFocusY());

			float fittedImageWidth = (mImgWidth * mScaleFactor);
			float fittedImageHeight = (mImgHeight * mScaleFactor);

			float matrixValues[] = new float[9];
			mMatrix.getValues(matrixValues);

			float leftEdge = matrixValues[Matrix.MTRANS_X];
			float topEdge = matrixValues[Matrix.MTRANS_Y];
			float rightEdge = leftEdge + fittedImageWidth;
			float bottomEdge = topEdge + fittedImageHeight;

			// An image shorter than the view is centred vertically. In a 1000 px view with top 100
			// and height 600, the padding is (1000-700)-100 = 200, so the shift of 100 gives equal
			// gaps of 200.
			if (fittedImageHeight < mViewHeight) {
				int paddingY = (int) (mViewHeight - bottomEdge)
						- (int) topEdge;
				mMatrix.postTranslate(0, paddingY / 2);
			} else {
				// A taller image has its edges snapped back, so no gap opens at the top or bottom.
				if (topEdge > 0) {
					mMatrix.postTranslate(0, -topEdge);
				}
				if (bottomEdge < mViewHeight) {
					mMatrix.postTranslate(0, mViewHeight - bottomEdge);
				}
			}

			if (fittedImageWidth < mViewWidth) {
				int paddingX = (int) (mViewWidth - rightEdge)
						- (int) leftEdge;
				mMatrix.postTranslate(paddingX / 2, 0);
			} else {
				if (leftEdge > 0) {
					mMatrix.postTranslate(-leftEdge, 0);
				}
				if (rightEdge < mViewWidth) {
					mMatrix.postTranslate(mViewWidth - rightEdge, 0);
				}
			}
			setImageMatrix(mMatrix);
			invalidate();
			return true;
		}
	}

	public boolean canScrollLeft() {
		return mCanScrollLeft;
	}

	public boolean canScrollRight() {
		return mCanScrollRight;
	}

	public static float getScaleFactor(TouchImageView image) {
		return image.mScaleFactor;
	}

	public static float getMaxScale(TouchImageView image) {
		return image.maxScale;
	}

	public static float getMinScale(TouchImageView image) {
		return image.minScale;
	}

	/**
	 * Changes only the field, not the matrix, so drawing is unchanged until something rebuilds the
	 * transform.
	 */
	public static void setScaleFactor(TouchImageView image, float factor) {
		image.mScaleFactor = factor;
	}

	public interface ImageClickListener {
		void imageClicked();
	}
}
