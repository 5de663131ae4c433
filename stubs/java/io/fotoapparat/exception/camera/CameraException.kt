// Stand-in for Fotoapparat's camera exception (library not on Maven Central).
package io.fotoapparat.exception.camera

class CameraException(message: String) : RuntimeException(message)
