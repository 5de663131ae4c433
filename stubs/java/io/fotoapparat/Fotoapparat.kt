// Stand-in for Fotoapparat (camera library, not on Maven Central). The camera is a device, so this
// is a plain camera: it "sees" a plain frame of its own, in the resolution its selectors choose,
// and keeps the lens and flash that the app sets.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraRenderer
import io.fotoapparat.view.FocalPointSelector

class Fotoapparat internal constructor(private var lens: LensPosition, private val logger: Logger?) {
    /** What the stand-in camera offers. */
    private val lenses = listOf(LensPosition.Back, LensPosition.Front)
    private val resolutions = listOf(Resolution(1600, 1200), Resolution(1280, 720), Resolution(640, 480))
    private val flashModes = listOf(Flash.Off, Flash.On, Flash.Auto, Flash.Torch)
    private var configuration = CameraConfiguration.builder().build()
    var flash: Flash = Flash.Off
        private set
    var started = false
        private set

    fun isAvailable(selector: (Iterable<LensPosition>) -> LensPosition?): Boolean = selector(lenses) != null

    fun start() {
        started = true
        logger?.log("camera started, lens $lens")
    }

    fun stop() {
        started = false
    }

    fun switchTo(selector: (Iterable<LensPosition>) -> LensPosition?, cameraConfiguration: CameraConfiguration) {
        lens = selector(lenses) ?: lens
        configuration = cameraConfiguration
        flash = configuration.flash?.invoke(flashModes) ?: flash
    }

    fun updateConfiguration(update: UpdateConfiguration): PendingResult<Unit> {
        // Only the flash mode is taken from the update here; the real camera applies each setting
        // the update carries.
        flash = update.flash?.invoke(flashModes) ?: flash
        return PendingResult(Unit)
    }

    fun getLensPosition(): LensPosition = lens

    fun takePicture(): PhotoResult {
        val size = configuration.photoResolution?.invoke(resolutions) ?: resolutions[0]
        val frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        frame.eraseColor(if (lens == LensPosition.Back) Color.rgb(70, 130, 180) else Color.rgb(205, 133, 63))
        return PhotoResult(frame, 0)
    }

    companion object {
        @JvmStatic
        fun with(context: Context): FotoapparatBuilder = FotoapparatBuilder(context)
    }
}

class FotoapparatBuilder(private val context: Context) {
    private var lens: (Iterable<LensPosition>) -> LensPosition? = { it.firstOrNull() }
    private var logger: Logger? = null

    /**
     * The renderer, focus view, scale type, frame processor and error callback are ignored here,
     * so no preview is drawn, no frames reach the processor and no error is reported, unlike the
     * real builder.
     */
    fun into(renderer: CameraRenderer) = this
    fun focusView(selector: FocalPointSelector) = this
    fun previewScaleType(scaleType: ScaleType) = this
    fun lensPosition(selector: (Iterable<LensPosition>) -> LensPosition?) = apply { lens = selector }
    fun frameProcessor(processor: FrameProcessor) = this
    fun logger(logger: Logger) = apply { this.logger = logger }
    fun cameraErrorCallback(listener: CameraErrorListener) = this
    fun build() = Fotoapparat(lens(listOf(LensPosition.Back, LensPosition.Front)) ?: LensPosition.Back, logger)
}
