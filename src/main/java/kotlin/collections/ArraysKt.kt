/*
 * Provides top-level functions in kotlin.collections that expose standard array extensions such as
 * copyInto, fill, joinTo, sortedWith and contains through plain parameters, compiled into the
 * class ArraysKt. Most of them pass their arguments straight through. copyRangeWithDefaults is the
 * exception: it takes a bit mask that replaces selected arguments with copyInto's defaults.
 */
@file:JvmName("ArraysKt")
@file:JvmMultifileClass
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.collections

import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.PathWalkOption
import kotlinx.coroutines.internal.Symbol

/**
 * Matching uses equals, so the option must be present in the array itself.
 */
@OptIn(ExperimentalPathApi::class)
public fun containsWalkOption(array: Array<Any?>, option: PathWalkOption): Boolean = array.contains(option)

/**
 * Copies source[startIndex until endIndex] into destination starting at destinationOffset; for
 * example, source [1,2,3,4] with offset 0, start 1 and end 3 writes 2 and 3 into destination[0]
 * and destination[1].
 */
public fun copyIntRange(source: IntArray, destination: IntArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun copyLongRange(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun copyRange(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun copyShortRange(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

// A set bit in defaultMask makes the matching argument fall back to copyInto's default.
public fun copyRangeWithDefaults(
    source: Array<Any?>,
    destination: Array<Any?>,
    destinationOffset: Int,
    startIndex: Int,
    endIndex: Int,
    defaultMask: Int
) {
    // Mask 8 copies up to the end of the source, and mask 14 (2+4+8) copies the whole source to
    // the front of destination.
    source.copyInto(
        destination,
        if ((defaultMask and 2) != 0) 0 else destinationOffset,
        if ((defaultMask and 4) != 0) 0 else startIndex,
        if ((defaultMask and 8) != 0) source.size else endIndex
    )
}

/**
 * Fills the half-open range fromIndex until toIndex, leaving toIndex itself unchanged.
 */
public fun fillRangeWithSymbol(array: Array<Any?>, element: Symbol, fromIndex: Int, toIndex: Int) {
    array.fill(element, fromIndex, toIndex)
}

public fun fillWithSymbol(array: Array<Any?>, element: Symbol) {
    array.fill(element)
}

/**
 * Appends, for example, "<a, b>" to the builder for ["a","b"], using joinTo's default ", "
 * separator.
 */
public fun joinInAngleBrackets(array: Array<Any?>, builder: StringBuilder, transform: ((Any?) -> CharSequence)?) {
    array.joinTo(builder, prefix = "<", postfix = ">", transform = transform)
}

/**
 * Returns a new sorted list and leaves the array in its original order; equal elements keep their
 * relative order.
 */
public fun sortedCopy(array: Array<Any?>, comparator: Comparator<Any?>): List<Any?> = array.sortedWith(comparator)
