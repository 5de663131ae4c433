// Stand-in for Fotoapparat's resolution selectors (library not on Maven Central).
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

fun highestResolution(): (Iterable<Resolution>) -> Resolution? = { it.maxByOrNull { r -> r.area } }
