// Stand-in for Fotoapparat's camera parameters (library not on Maven Central).
package io.fotoapparat.parameter

enum class ScaleType { CenterCrop, CenterInside }

enum class LensPosition { Back, Front }

enum class Flash { Off, On, Auto, AutoRedEye, Torch }

enum class FocusMode { Fixed, Auto, ContinuousFocusPicture }

data class Resolution(val width: Int, val height: Int) {
    val area: Int get() = width * height
}

data class FpsRange(val min: Int, val max: Int)
