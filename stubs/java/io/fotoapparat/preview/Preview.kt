// Stand-in for Fotoapparat's preview frames (library not on Maven Central).
package io.fotoapparat.preview

class Frame(val width: Int, val height: Int, val image: ByteArray)

interface FrameProcessor {
    fun process(frame: Frame)
}
