/*
 * Holds the Gson-mapped shape of a server-sent modal: a title, a description and a list of
 * answers. Each answer carries an action type and a metadata string. For request actions, that
 * metadata string is itself JSON and parses into ModalAnswerRequestMeta.
 */
package dk.velberel.commonmodules.logincomponent.api

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericModal(
    // Used for generic picker
    @SerializedName("Title")
    val title: GenericText?,
    @SerializedName("Description")
    val message: GenericText?,
    @SerializedName("Answers")
    val answers: List<ModalAnswer>?
) : Serializable {

    data class ModalAnswerRequestMeta (
        @SerializedName("Url")
        val url: String?,
        @SerializedName("RequestMethod")
        val requestMethod: String?
    ) : Serializable

    data class ModalAnswer(
        @SerializedName("Title")
        val title: GenericText?,
        @SerializedName("ActionType")
        val type: GenericModalType?,
        @SerializedName("Metadata")
        val metadata: String?
    ) : Serializable

    /**
     * Gson matches these constants by name; an ActionType value it does not recognise becomes a
     * null type.
     */
    enum class GenericModalType {
        Request,
        RequestWithBackNavigation,
        NavigateBack,
        None
    }
}
