// Stand-in for Fotoapparat's selectors (library not on Maven Central).
package io.fotoapparat.selector

fun <T> firstAvailable(vararg functions: (Iterable<T>) -> T?): (Iterable<T>) -> T? = { available ->
    functions.asSequence().mapNotNull { it(available) }.firstOrNull()
}

internal fun <T> single(wanted: T): (Iterable<T>) -> T? = { available -> available.firstOrNull { it == wanted } }
