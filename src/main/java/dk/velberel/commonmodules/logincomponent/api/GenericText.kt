/*
 * Turns a text description, deserialized by Gson under the SerializedName keys, into a display
 * string. getText picks literal plainText or a translated template from
 * TranslationManager.getLokalisedString, and fills the template with placeholders that are
 * themselves GenericText values resolved recursively through getPlaceholders.
 */
package dk.velberel.commonmodules.logincomponent.api

import android.content.Context
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.time.format.TextStyle

data class GenericText(
    @SerializedName("TranslationKey")
    val translationKey: String?,
    @SerializedName("TranslationPlaceholders")
    val translationPlaceholders: List<GenericText>?,
    @SerializedName("PlainText")
    val plainText: String?,
    @SerializedName("TextStyle")
    val textStyle: TextStyle?
): Serializable{

    /**
     * Placeholders are resolved in list order, so they line up with positional format specifiers.
     * A placeholder that yields null becomes an empty string so later positions do not shift. A
     * null list gives no arguments.
     */
    private fun getPlaceholders(context: Context): List<String> {
        val placeholderStrings = mutableListOf<String>()

        translationPlaceholders.orEmpty().forEach {
            val value = it.getText(context).orEmpty()

            placeholderStrings.add(value)
        }

        return placeholderStrings
    }

    /**
     * A non-empty plainText always wins over translationKey. Returns null when both are null or
     * empty, or when no translation is found.
     */
    fun getText(context: Context) : String? {

        if (!plainText.isNullOrEmpty()) {
            return plainText
        }

        if (!translationKey.isNullOrEmpty()) {

            val key = translationKey

             val rawTranslation = TranslationManager.getLokalisedString(key,context)

            if (rawTranslation != null) {

                val placeholders = getPlaceholders(context)

                // Example: the translation "%1$s of %2$s" with placeholders resolving to "3" and
                // "5" gives "3 of 5". Fewer placeholders than specifiers makes String.format
                // throw.
                return String.format(rawTranslation,*placeholders.toTypedArray())
            }
        }

        return null
    }
}
