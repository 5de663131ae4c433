/*
 * Wraps standard-library string calls as top-level functions that take the string as their first
 * argument and fix the remaining options, such as case-sensitive matching and no split limit;
 * matchesInfinityAt alone ignores case. The JvmName annotation names the generated class
 * StringsKt. The functions share no state.
 */
@file:JvmName("StringsKt")

package kotlin.text

fun trimmed(s: String): CharSequence = s.trim()

fun containsUnderscore(s: String): Boolean = "_" in s

fun containsChar(s: String, c: Char): Boolean = c in s

/**
 * drop(1) on an empty string returns an empty string rather than throwing.
 */
fun dropFirstChar(s: String): String = s.drop(1)

fun endsWithAndroidFolder(s: String): Boolean = s.endsWith("android/", false)

fun endsWithChar(sequence: CharSequence, c: Char): Boolean = sequence.endsWith(c, false)

fun endsWithSuffix(s: String, suffix: String): Boolean = s.endsWith(suffix, false)

fun firstCharOrNull(s: String): Char? = s.firstOrNull()

// Bit 2 of the mask makes the search start at index 0 instead of startIndex.
fun indexOfCharWithDefaults(sequence: CharSequence, c: Char, startIndex: Int, mask: Int): Int = sequence.indexOf(c, if (mask and 2 != 0) 0 else startIndex, false)

fun isBlankText(s: String): Boolean = s.isBlank()

fun lastIndexOfSpaceAt(s: String): Int = s.lastIndexOf(" @")

/**
 * "7" with length 3 gives "007"; a string already that long is returned unchanged.
 */
fun padWithZeros(s: String, length: Int): String = s.padStart(length, '0')

/**
 * Matches case-insensitively, so "-infinity" with offset 1 and length 8 gives true; an
 * out-of-range region gives false.
 */
fun matchesInfinityAt(s: String, thisOffset: Int, length: Int): Boolean = s.regionMatches(thisOffset, "Infinity", 0, length, true)

fun arrayBrackets(count: Int): String = "[]".repeat(count)

fun replaceCharWithSlash(s: String, c: Char): String = s.replace(c, '/', false)

fun replaceText(s: String, oldValue: String, newValue: String): String = s.replace(oldValue, newValue, false)

/**
 * Limit 0 means unlimited, and empty pieces are kept, so "a,,b" split on ',' gives "a", "" and
 * "b".
 */
fun splitOnChars(sequence: CharSequence, cs: CharArray): List<String> = sequence.split(*cs, ignoreCase = false, limit = 0)

fun splitOnStrings(s: String, ss: Array<String>): List<String> = s.split(*ss, ignoreCase = false, limit = 0)

fun startsWithMinus(sequence: CharSequence): Boolean = sequence.startsWith('-', false)

fun startsWithPrefix(s: String, prefix: String): Boolean = s.startsWith(prefix, false)

/**
 * With no '$' present, the whole string is returned.
 */
fun substringAfterDollar(s: String): String = s.substringAfter('$')

fun substringAfterDelimiter(s: String, delimiter: String): String = s.substringAfter(delimiter)

/**
 * Returns "" when s has no '.', whereas substringAfterLastDot then returns s unchanged; "a.b.c"
 * gives "c" in both.
 */
fun substringAfterLastDotOrEmpty(s: String): String = s.substringAfterLast('.', "")

fun substringAfterLastDot(s: String): String = s.substringAfterLast('.')

fun substringBeforeBang(s: String): String = s.substringBefore('!')

fun substringBeforeHash(s: String): String = s.substringBefore("#")

fun substringBeforeLastDot(s: String): String = s.substringBeforeLast(".")
