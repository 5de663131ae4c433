package dk.velberel.commonmodules.logincomponent.api

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView

import dk.velberel.commonmodules.logincomponent.api.GenericModal.ModalAnswer

class AlertManager {

    enum class ErrorCode(val code: Int) {
        NO_FORM_RETURNED_ON_UPDATE(505),
        NO_FORM_RETURN_WITH_RESPONSE_REFRESH_CODE(506),
        UNKNOWN_FORM_ERROR(507),
        SURVEY_SUBMIT_FAILED(510),
        MEDICAL_RESULT_LIST_FAILED(515),
        MEDICAL_RESULT_TYPES_FAILED(520)
    }

    /**
     * The selected answer arrives typed Any?, so receivers must check its type themselves.
     */
    interface OnAlertSelectedChoice {
        fun onChoice(any: Any?)
    }

    companion object {
        // Reports the answer at the clicked index; the dialog is dismissed before the callback runs.
        @JvmStatic
        fun handleItemClick(options: ArrayList<*>, onAlertSelectedChoice: OnAlertSelectedChoice, dialog: DialogInterface?, item: Int) {
            dialog?.dismiss()
            onAlertSelectedChoice.onChoice(options[item])
        }

        // Shows a generic modal as a picker and reports the chosen answer
        @JvmStatic
        fun showGenericModalPicker(ctx: Context, modal: GenericModal, onAlertSelectedChoice: OnAlertSelectedChoice) {
            // A missing message or answer title becomes an empty string, so the picker still
            // opens.
            val text = modal.message?.getText(ctx) ?: ""
            val options = arrayListOf<String>()
            val answers = arrayListOf<ModalAnswer>()
            // options and answers are filled in the same order, so a clicked item index picks the
            // matching answer. A null answer list gives a picker with no items.
            for (ans in modal.answers ?: arrayListOf()) {
                options.add(ans.title?.getText(ctx) ?: "")
                answers.add(ans)
            }
            val builder = AlertDialog.Builder(ctx)
            // Back or an outside tap closes the picker without calling onChoice.
            builder.setCancelable(true)

            //title
            val titleText = TextView(ctx)
            titleText.text = text
            titleText.setPadding(20, 10, 20, 10)
            builder.setCustomTitle(titleText)

            // Single choice out of multiple
            val alertDialogClickListener = DialogClickHandler(0, answers, onAlertSelectedChoice)

            //set button handlers
            builder.setItems(options.toTypedArray(), alertDialogClickListener)

            val alert = builder.create()
            alert.show()
        }
    }
}
