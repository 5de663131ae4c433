// Stand-in for Fotoapparat's camera views (library not on Maven Central): the preview shows a
// plain dark surface, as the stand-in camera sends no frames.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

interface CameraRenderer

interface FocalPointSelector

class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), CameraRenderer {
    init {
        setBackgroundColor(Color.DKGRAY)
    }
}

class FocusView(context: Context, attrs: AttributeSet?) : View(context, attrs), FocalPointSelector
