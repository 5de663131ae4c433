@file:JvmName("StringsKt")

package kotlin.text

fun A(s: String): CharSequence = s.trim()

fun a(s: String): Boolean = "_" in s

fun b(s: String, c: Char): Boolean = c in s

fun c(s: String): String = s.drop(1)

fun d(s: String): Boolean = s.endsWith("android/", false)

fun e(sequence: CharSequence, c: Char): Boolean = sequence.endsWith(c, false)

fun f(s: String, suffix: String): Boolean = s.endsWith(suffix, false)

fun g(s: String): Char? = s.firstOrNull()

// Bit 2 of the mask makes the search start at index 0 instead of startIndex.
fun h(sequence: CharSequence, c: Char, startIndex: Int, mask: Int): Int = sequence.indexOf(c, if (mask and 2 != 0) 0 else startIndex, false)

fun i(s: String): Boolean = s.isBlank()

fun j(s: String): Int = s.lastIndexOf(" @")

fun k(s: String, length: Int): String = s.padStart(length, '0')

/**
 * Compares case-insensitively with the first length chars of "Infinity"; an out-of-range offset or
 * length gives false.
 */
fun l(s: String, thisOffset: Int, length: Int): Boolean = s.regionMatches(thisOffset, "Infinity", 0, length, true)

fun m(count: Int): String = "[]".repeat(count)

fun n(s: String, c: Char): String = s.replace(c, '/', false)

fun o(s: String, oldValue: String, newValue: String): String = s.replace(oldValue, newValue, false)

/**
 * Limit 0 means unlimited; adjacent delimiters yield empty pieces.
 */
fun p(sequence: CharSequence, cs: CharArray): List<String> = sequence.split(*cs, ignoreCase = false, limit = 0)

fun q(s: String, ss: Array<String>): List<String> = s.split(*ss, ignoreCase = false, limit = 0)

fun r(sequence: CharSequence): Boolean = sequence.startsWith('-', false)

fun s(s: String, prefix: String): Boolean = s.startsWith(prefix, false)

fun t(s: String): String = s.substringAfter('$')

fun u(s: String, delimiter: String): String = s.substringAfter(delimiter)

/**
 * Returns "" when s has no '.', whereas w then returns s unchanged; "a.b.c" gives "c" in both.
 */
fun v(s: String): String = s.substringAfterLast('.', "")

fun w(s: String): String = s.substringAfterLast('.')

fun x(s: String): String = s.substringBefore('!')

fun y(s: String): String = s.substringBefore("#")

/**
 * Cuts at the last '.': "a.b.c" gives "a.b", and with no '.' all of s comes back.
 */
fun z(s: String): String = s.substringBeforeLast(".")
