// Stand-in for Fotoapparat's sensor sensitivity selectors (library not on Maven Central).
package io.fotoapparat.selector

fun highestSensorSensitivity(): (Iterable<Int>) -> Int? = { it.maxOrNull() }
