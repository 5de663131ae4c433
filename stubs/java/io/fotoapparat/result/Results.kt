// Stand-in for Fotoapparat's results (library not on Maven Central): the picture is taken at once.
package io.fotoapparat.result

import android.graphics.Bitmap
import io.fotoapparat.parameter.Resolution

class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)

interface WhenDoneListener<in T> {
    fun whenDone(it: T?)
}

class PendingResult<T>(private val value: T?) {
    fun whenDone(listener: WhenDoneListener<T>) {
        listener.whenDone(value)
    }
}

class PhotoResult(private val frame: Bitmap, private val rotationDegrees: Int) {
    fun toBitmap(sizeTransformer: (Resolution) -> Resolution): PendingResult<BitmapPhoto> {
        val size = sizeTransformer(Resolution(frame.width, frame.height))
        return PendingResult(BitmapPhoto(Bitmap.createScaledBitmap(frame, size.width, size.height, true), rotationDegrees))
    }
}
