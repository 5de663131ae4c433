// Stand-in for Fotoapparat's LensPosition selectors (library not on Maven Central).
package io.fotoapparat.selector

import io.fotoapparat.parameter.LensPosition

fun back(): (Iterable<LensPosition>) -> LensPosition? = single(LensPosition.Back)
fun front(): (Iterable<LensPosition>) -> LensPosition? = single(LensPosition.Front)
