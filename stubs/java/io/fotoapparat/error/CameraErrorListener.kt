// Stand-in for Fotoapparat's camera error callback (library not on Maven Central).
package io.fotoapparat.error

import io.fotoapparat.exception.camera.CameraException

interface CameraErrorListener {
    fun onError(e: CameraException)
}
