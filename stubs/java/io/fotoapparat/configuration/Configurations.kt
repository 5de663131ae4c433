// Stand-in for Fotoapparat's camera configurations (library not on Maven Central).
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.FrameProcessor

class CameraConfiguration internal constructor(
    val flash: ((Iterable<Flash>) -> Flash?)?,
    val photoResolution: ((Iterable<Resolution>) -> Resolution?)?
) {
    class Builder {
        private var flash: ((Iterable<Flash>) -> Flash?)? = null
        private var photoResolution: ((Iterable<Resolution>) -> Resolution?)? = null
        fun flash(selector: (Iterable<Flash>) -> Flash?) = apply { flash = selector }
        fun focusMode(selector: (Iterable<FocusMode>) -> FocusMode?) = this
        fun photoResolution(selector: (Iterable<Resolution>) -> Resolution?) = apply { photoResolution = selector }
        fun previewFpsRange(selector: (Iterable<FpsRange>) -> FpsRange?) = this
        fun sensorSensitivity(selector: (Iterable<Int>) -> Int?) = this
        fun frameProcessor(processor: FrameProcessor) = this
        fun build() = CameraConfiguration(flash, photoResolution)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class UpdateConfiguration internal constructor(val flash: ((Iterable<Flash>) -> Flash?)?) {
    class Builder {
        private var flash: ((Iterable<Flash>) -> Flash?)? = null
        fun flash(selector: (Iterable<Flash>) -> Flash?) = apply { flash = selector }
        fun build() = UpdateConfiguration(flash)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
