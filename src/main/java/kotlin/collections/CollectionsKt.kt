/*
 * Provides top-level functions in kotlin.collections that expose standard collection extensions
 * through parameters of fixed types, compiled into the class CollectionsKt. Most of them forward
 * to a single standard call: addAll, drop, joinTo, joinToString, maxWith/minWith, plus, removeAll,
 * retainAll, toCollection, toSet or zip. joinToStringWithDefaults additionally decodes a bit mask
 * of default arguments. The two FPS functions cast the fotoapparat comparator to a generic
 * Comparator before use.
 */
@file:JvmName("CollectionsKt")
@file:JvmMultifileClass
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package kotlin.collections

import io.fotoapparat.util.CompareFpsRangeByBounds
import io.github.inflationx.viewpump.internal._FallbackViewCreationInterceptor
import java.util.EnumSet
import java.util.LinkedList
import kotlin.sequences.Sequence

/**
 * Adds every element of the iterable to the collection in place.
 */
public fun addAllFromIterable(collection: MutableCollection<Any?>, elements: Iterable<Any?>) {
    collection.addAll(elements)
}

/**
 * Iterates the sequence once and adds each element to the collection.
 */
public fun addAllFromSequence(collection: MutableCollection<Any?>, elements: Sequence<Any?>) {
    collection.addAll(elements)
}

/**
 * Gives the collection's size when the iterable is a Collection, and 10 for any other iterable.
 */
public fun sizeOrDefault(iterable: Iterable<*>): Int = iterable.collectionSizeOrDefault(10)

/**
 * For example, [a,b,c] with n=2 gives [c]; an n above the size gives an empty list, and a negative
 * n throws.
 */
public fun dropFirst(list: List<Any?>, n: Int): List<Any?> = list.drop(n)

/**
 * Returns the same builder after appending, for example "1-2" for [1,2] with separator "-".
 */
public fun joinWithSeparator(list: List<Any?>, builder: StringBuilder, separator: String): Appendable =
    list.joinTo(builder, separator)

// A set bit in defaultMask makes the matching argument fall back to joinToString's default. limit
// and truncated are not taken, so they always keep joinToString's defaults.
public fun joinToStringWithDefaults(
    collection: Collection<Any?>,
    separator: String?,
    prefix: String?,
    postfix: String?,
    transform: ((Any?) -> CharSequence)?,
    defaultMask: Int
): String = collection.joinToString(
    if ((defaultMask and 1) != 0) ", " else separator!!,
    if ((defaultMask and 2) != 0) "" else prefix!!,
    if ((defaultMask and 4) != 0) "" else postfix!!,
    -1,
    "...",
    if ((defaultMask and 32) != 0) null else transform
)

/**
 * Null when the iterable is empty; smallestOrNull and minByFpsBounds below behave the same way.
 */
public fun maxByFpsBounds(iterable: Iterable<Any?>, comparator: CompareFpsRangeByBounds): Any? =
    iterable.maxWithOrNull(comparator as Comparator<Any?>)

/**
 * Returns null for an empty list instead of throwing.
 */
public fun <T : Comparable<T>> smallestOrNull(list: ArrayList<T>): T? = list.minOrNull()

public fun minByFpsBounds(iterable: Iterable<Any?>, comparator: CompareFpsRangeByBounds): Any? =
    iterable.minWithOrNull(comparator as Comparator<Any?>)

/**
 * Returns a new list with the interceptor added last and leaves the input unchanged.
 */
public fun plusInterceptor(collection: Collection<Any?>, interceptor: _FallbackViewCreationInterceptor): List<Any?> =
    collection.plus(interceptor)

/**
 * Removes every matching element from the list in place.
 */
public fun removeAllMatching(list: LinkedList<Any?>, predicate: (Any?) -> Boolean) {
    list.removeAll(predicate)
}

/**
 * Keeps only the matching constants in the set, removing the rest in place.
 */
public fun <E : Enum<E>> retainAllMatching(set: EnumSet<E>, predicate: (E) -> Boolean) {
    set.retainAll(predicate)
}

/**
 * Appends to destination and returns that same destination list.
 */
public fun copyIntoList(list: List<Any?>, destination: ArrayList<Any?>): Collection<Any?> = list.toCollection(destination)

/**
 * Drops duplicates and keeps the order of first occurrence, so [b,a,b] gives {b,a}.
 */
public fun distinctSet(list: List<Any?>): Set<Any?> = list.toSet()

/**
 * The result is as long as the shorter input; for example [1,2,3] zipped with [x,y] gives
 * [(1,x),(2,y)].
 */
public fun zipWith(list: List<Any?>, other: ArrayList<Any?>): List<Pair<Any?, Any?>> = list.zip(other)
