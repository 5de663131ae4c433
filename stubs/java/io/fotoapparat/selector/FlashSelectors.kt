// Stand-in for Fotoapparat's Flash selectors (library not on Maven Central).
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash

fun autoFlash(): (Iterable<Flash>) -> Flash? = single(Flash.Auto)
fun autoRedEye(): (Iterable<Flash>) -> Flash? = single(Flash.AutoRedEye)
fun off(): (Iterable<Flash>) -> Flash? = single(Flash.Off)
fun torch(): (Iterable<Flash>) -> Flash? = single(Flash.Torch)
