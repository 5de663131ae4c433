// Stand-in for Fotoapparat's aspect ratio selectors (library not on Maven Central).
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

/** Only 4:3 resolutions, then the given selector among them. */
fun standardRatio(selector: (Iterable<Resolution>) -> Resolution?): (Iterable<Resolution>) -> Resolution? = { available ->
    selector(available.filter { it.width * 3 == it.height * 4 })
}
