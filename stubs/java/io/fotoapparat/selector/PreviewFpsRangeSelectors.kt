// Stand-in for Fotoapparat's frame rate selectors (library not on Maven Central).
package io.fotoapparat.selector

import io.fotoapparat.parameter.FpsRange

fun highestFps(): (Iterable<FpsRange>) -> FpsRange? = { it.maxByOrNull { r -> r.max } }
