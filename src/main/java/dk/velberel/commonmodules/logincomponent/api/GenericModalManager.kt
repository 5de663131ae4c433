/*
 * Turns API error responses into either a plain error report or a server-described picker modal,
 * and then carries out the answer the user picks. handleActionErrorCodes sends status 251 bodies
 * to showGenericModal, which parses them with Gson and shows them through
 * AlertManager.showGenericModalPicker; every other status goes to showErrorCode. For a
 * request-type answer, its metadata gives a URL-encoded address and a method for
 * LoginVolleyFeedHandles.genericModalRequest. Errors from that request come back into
 * handleActionErrorCodes, so a 251 failure can open another modal.
 */
package dk.velberel.commonmodules.logincomponent.api

import android.content.Context

import com.google.gson.GsonBuilder

import dk.velberel.commonmodules.logincomponent.api.GenericModal.GenericModalType
import dk.velberel.commonmodules.logincomponent.api.GenericModal.ModalAnswer
import dk.velberel.commonmodules.logincomponent.api.GenericModal.ModalAnswerRequestMeta

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Keeps no fields; each call builds its own Gson instances and network handles.
 */
class GenericModalManager {

    // Generic API error code handler for app actions
    fun handleActionErrorCodes(statusCode: Int, data: ByteArray?, uniqueUserErrorCode: String, context: Context, basePath: String) {
        // Status code contains extra metadata about response
        if (statusCode == 251) {
            // A 251 status with no body does nothing: it shows no modal and reports no error.
            if (data != null) {
                // Extract data (String)
                showGenericModal(String(data, StandardCharsets.UTF_8), uniqueUserErrorCode, context, basePath)
            }
        } else {
            // Show standard Error
            showErrorCode(context, uniqueUserErrorCode)
        }
    }

    fun showErrorCode(context: Context, code: String) {
    }

    // Generic Modal deserializer
    fun showGenericModal(json: String?, errorCode: String, context: Context, basepath: String) {
        // A null body returns before any parsing or reporting.
        if (json == null) return

        // Unpack and create modal
        val modal: GenericModal? = json.let {
            val gson = GsonBuilder().create()
            try {
                gson.fromJson(json, GenericModal::class.java)
            } catch (e: Exception) {
                // After this report the null modal also reaches the final else, so a parse failure
                // calls showErrorCode twice, first with errorCode and then with 915.
                showErrorCode(context, errorCode)
                null
            }
        }

        if (modal != null) {
            AlertManager.showGenericModalPicker(
                context,
                modal,
                object : AlertManager.OnAlertSelectedChoice {
                    override fun onChoice(any: Any?) {
                        // The picker passes the ModalAnswer at the clicked index, so picker clicks
                        // pass this check and any other value is ignored.
                        if (any is ModalAnswer) {
                            val network = LoginVolleyFeedHandles(context, basepath)

                            // A null type, from a missing or unrecognised ActionType, falls to
                            // else and does nothing.
                            when (any.type) {
                                GenericModalType.Request -> {
                                    val gson = GsonBuilder().create()
                                    try {
                                        // A null metadata makes Gson return null, so reading
                                        // value.url throws; the catch below reports that as 918.
                                        val value = gson.fromJson(any.metadata, ModalAnswerRequestMeta::class.java)
                                        val url = value.url
                                        val rtype = value.requestMethod

                                        // Percent escapes and plus signs are decoded, so a%2Fb+c
                                        // becomes a/b c; a null url throws and is reported as 918.
                                        val result = URLDecoder.decode(url, StandardCharsets.UTF_8.name())

                                        // A failure here re-enters handleActionErrorCodes with
                                        // 910, so a 251 error body opens a new modal and any other
                                        // status reports 910.
                                        LoginVolleyFeedHandles(context, basepath).genericModalRequest(result, rtype, object: NetworkListener<String> {
                                            // A successful response changes nothing on screen.
                                            override fun acceptResponse(data: String?) {
                                            }
                                            override fun onError(error: String, statusCode: Int, data: ByteArray) {
                                                handleActionErrorCodes(statusCode, data, "910", context, basepath)
                                            }
                                        })
                                    } catch (e: Exception) {
                                        // Something went wrong at some point
                                        showErrorCode(context, "918")
                                    }
                                }
                                // Parsing works as in Request, but success navigates back and
                                // every failure, whether parsing or network, is reported with 917.
                                GenericModalType.RequestWithBackNavigation -> {
                                    val gson = GsonBuilder().create()
                                    try {
                                        val value = gson.fromJson(any.metadata, ModalAnswerRequestMeta::class.java)
                                        val url = value.url
                                        val rtype = value.requestMethod

                                        val result = URLDecoder.decode(url, StandardCharsets.UTF_8.name())
                                        network.genericModalRequest(result, rtype, object: NetworkListener<String> {
                                            // The as? cast gives null when context is not an
                                            // Activity, and then no navigation happens.
                                            override fun acceptResponse(data: String?) {
                                                (context as? android.app.Activity)?.onBackPressed()
                                            }

                                            override fun onError(
                                                error: String,
                                                statusCode: Int,
                                                data: ByteArray
                                            ) {
                                                handleActionErrorCodes(statusCode, data, "917", context, basepath)
                                            }
                                        })
                                    } catch (e: Exception) {
                                        // Something went wrong at some point
                                        showErrorCode(context, "917")
                                    }
                                }
                                GenericModalType.NavigateBack -> {
                                    // TODO
                                }
                                else -> {

                                }
                            }
                        }
                    }
                }
            )
        } else {
            // Reached when Gson returned null or threw while parsing the modal.
            showErrorCode(context, "915")
        }
    }
}
