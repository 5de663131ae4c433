/*
 * Each draw call rebuilds the clip from the view's current size and the screen density, so the
 * shape follows resizes and no clip state is kept between frames.
 */
package dk.velberel.commonmodules.logincomponent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import eightbitlab.com.blurview.BlurView

// Clips the blurred content to a rounded rectangle before drawing it
open class ClippedBlurView : BlurView {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun draw(canvas: Canvas) {
        val clipPath = Path()
        // The corner radius is 10 units scaled by xdpi/160 and rounded to whole pixels; for
        // example, an xdpi of 320 gives 320/160*10 = 20 px.
        val radius: Float = Math.round(context!!.resources.displayMetrics.xdpi / 160 * 10).toFloat()
        val inset: Int = 1
        clipPath.addRoundRect(RectF(inset.toFloat(), inset.toFloat(), (width - 2 * inset).toFloat(), (height - 2 * inset).toFloat()), radius, radius, Path.Direction.CW)
        // The clip is set before super.draw, so everything the blur view paints is confined to the
        // rounded shape.
        canvas.clipPath(clipPath)
        super.draw(canvas)
    }
}
