// Stand-in for Fotoapparat's FocusMode selectors (library not on Maven Central).
package io.fotoapparat.selector

import io.fotoapparat.parameter.FocusMode

fun autoFocus(): (Iterable<FocusMode>) -> FocusMode? = single(FocusMode.Auto)
fun continuousFocusPicture(): (Iterable<FocusMode>) -> FocusMode? = single(FocusMode.ContinuousFocusPicture)
fun fixed(): (Iterable<FocusMode>) -> FocusMode? = single(FocusMode.Fixed)
