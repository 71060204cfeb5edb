/*
 * Shows a modal dialog that asks the cashier for one piece of missing information and passes the
 * answer back. The VerificationDialog data class is the state kept in posUI.verificationDialog:
 * whether the dialog is shown, the pending action to answer, what kind of information is
 * requested, and the callback that receives the answer. The composable reads that state on each
 * recomposition and builds an edited copy of the action in a remembered answer state as the user
 * interacts. On confirm or decline it hands that copy to the callback and then calls
 * onDismissRequest. Whoever sets state to true must also set action, because it is dereferenced
 * with !! throughout.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.LocalStrings
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse.AnswerVerificationAction.Information
import net.selsania.korona.pos.next.model.app.message.VerificationAnswer
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.Select
import net.selsania.korona.pos.next.shared.components.SelectItem

/**
 * Immutable snapshot of the dialog; the defaults describe a hidden dialog with nothing to answer,
 * and callBack receives the completed action when the user confirms or declines.
 */
data class VerificationDialog(
    val state: Boolean = false,
    val action: AnswerVerificationAction? = null,
    val missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerVerificationAction.Information>>? = null,
    val callBack: ((AnswerVerificationAction) -> Unit)? = null,

    )

/**
 * Renders nothing while state is false. The answer is overwritten according to the information
 * kind: ANSWER and DATE_OF_BIRTH write it during composition, while CHECK and OK write it in a
 * button handler.
 */
@Composable
fun VerificationDialog(posUI: PosUI, onDismissRequest: () -> Unit) {
    if (posUI.verificationDialog.value.state) {
        // to prevent loss of data on recomposition
        var answer = remember { mutableStateOf(posUI.verificationDialog.value.action!!) }
        // Only the DATE_OF_BIRTH branch changes this flag, disabling confirm until a date is
        // picked; for every other kind it stays false.
        val confirmButtonDisabled = remember { mutableStateOf(false) }

        NoOsk()
        // onDismissRequest is an empty lambda, so tapping outside the dialog or pressing back does
        // not close it; only the buttons do.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = remember(posUI, onDismissRequest) {
                    {
                        // The handler reads verificationDialog.value when clicked rather than when
                        // it was cached. For CHECK, confirm means yes, and for OK it sends a fixed
                        // acknowledgement. ANSWER and DATE_OF_BIRTH already hold their answer from
                        // composition and are sent as they stand.
                        if (posUI.verificationDialog.value.missingInformation?.information?.knownValue == Information.CHECK) {
                            answer.value = posUI.verificationDialog.value.action!!.copy(
                                answer = VerificationAnswer.Check(true)
                            )
                        } else if (posUI.verificationDialog.value.missingInformation?.information?.knownValue == Information.OK) {
                            answer.value = posUI.verificationDialog.value.action!!.copy(
                                answer = VerificationAnswer.Ok
                            )
                        }
                        // callBack is optional; when it is null the answer goes nowhere, but the
                        // dialog still closes below.
                        posUI.verificationDialog.value.callBack?.invoke(
                            answer.value
                        )

                        onDismissRequest()
                    }
                }, enabled = !confirmButtonDisabled.value) {
                    // The confirm label reads yes for a yes/no CHECK question and ok for every
                    // other kind.
                    if (posUI.verificationDialog.value.missingInformation?.information?.knownValue == Information.CHECK)
                        Text(LocalStrings.current.yes)
                    else
                        Text(LocalStrings.current.ok)
                }
            },
            dismissButton = {
                if (posUI.verificationDialog.value.missingInformation?.information?.knownValue == Information.CHECK)
                    TextButton(onClick = remember(posUI, onDismissRequest) {
                        {
                            // This decline button exists only for CHECK; it answers Check(false)
                            // and then closes the dialog the same way confirm does.
                            answer.value = posUI.verificationDialog.value.action!!.copy(
                                answer = VerificationAnswer.Check(false)
                            )
                            posUI.verificationDialog.value.callBack?.invoke(
                                answer.value
                            )

                            onDismissRequest()
                        }
                    }) {
                        Text(
                            if (posUI.verificationDialog.value.missingInformation?.information?.knownValue == Information.CHECK)
                                LocalStrings.current.no else LocalStrings.current.cancel
                        )
                    }
            },
            icon = {},
            title = {},
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.padding(top = 16.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Chooses the body by the requested information kind; each text branch
                        // falls back to an empty string when there is no description.
                        when (posUI.verificationDialog.value.missingInformation?.information?.knownValue) {
                            null -> TODO()
                            Information.CHECK -> Text(
                                text = posUI.verificationDialog.value.missingInformation?.description
                                    ?: "",
                                textAlign = TextAlign.Center
                            )

                            Information.ANSWER -> {
                                // Options are shown only when the list is non-empty; with an empty
                                // or absent list, nothing is rendered and the answer keeps its
                                // previous value.
                                val options = posUI.verificationDialog.value.missingInformation?.options ?: listOf()
                                if (options.isNotEmpty()) {
                                    // The first option is preselected. Because options is the key,
                                    // the selection survives recompositions and resets only when a
                                    // different options list arrives.
                                    val selectedOption = remember(options) { mutableStateOf(options.first()) }
                                    // Rewritten on every recomposition, so the answer mirrors the
                                    // current selection even if the user confirms without touching
                                    // the Select.
                                    answer.value = posUI.verificationDialog.value.action!!.copy(
                                        answer = VerificationAnswer.Answer(selectedOption.value)
                                    )
                                    Column(
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        Row(
                                            modifier = Modifier.padding(top = 16.dp).fillMaxWidth(),
                                            horizontalArrangement = Arrangement.Center,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            Text(
                                                posUI.verificationDialog.value.missingInformation?.description
                                                    ?: ""
                                            )
                                        }
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // Each option string maps to a SelectItem of the same
                                            // text, and a pick updates both the shown choice and
                                            // the answer at once.
                                            Select(
                                                label = {},
                                                currentValue = selectedOption,
                                                onValueChange = remember(posUI, selectedOption) {
                                                    { selected: String ->
                                                        selectedOption.value = selected
                                                        answer.value = posUI.verificationDialog.value.action!!.copy(
                                                            answer = VerificationAnswer.Answer(selected)
                                                        )
                                                    }
                                                },
                                                options = options.associateWith {
                                                    SelectItem(it)
                                                },
                                            )
                                        }
                                    }
                                }
                            }

                            Information.DATE_OF_BIRTH -> {
                                val datePickerState = rememberDatePickerState(
                                    selectableDates = object : SelectableDates {
                                        // Only days up to the current moment can be picked, so a
                                        // birth date cannot lie in the future. The picker passes
                                        // each day as its UTC midnight, so today is still
                                        // selectable, e.g. today's midnight is at or before now.
                                        override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                                            return utcTimeMillis <= System.currentTimeMillis()
                                        }

                                        override fun isSelectableYear(year: Int): Boolean {
                                            // Keeps the picker's default year rule; the
                                            // restriction applies to individual days only.
                                            return super.isSelectableYear(year)
                                        }
                                    }
                                )
                                DatePicker(
                                    state = datePickerState,
                                    title = {},
                                    headline = {}
                                )
                                // Re-read on each recomposition the picker triggers. With no date,
                                // confirm is disabled; once a date is picked, confirm is enabled
                                // and the answer holds that date, e.g. 0 ms becomes 1970-01-01.
                                val selectedDateMillis = datePickerState.selectedDateMillis
                                if (selectedDateMillis != null) {
                                    confirmButtonDisabled.value = false
                                    // The picker reports a selected date as epoch milliseconds. It
                                    // is turned into a calendar date in UTC, the zone the picker
                                    // uses for its values.
                                    val instant = Instant.fromEpochMilliseconds(selectedDateMillis)
                                    val localDate =
                                        instant.toLocalDateTime(TimeZone.UTC).date
                                    answer.value = posUI.verificationDialog.value.action!!.copy(
                                        answer = VerificationAnswer.DateOfBirth(localDate)
                                    )
                                } else {
                                    confirmButtonDisabled.value = true
                                }
                            }

                            // Shows only the description; confirm later sets the answer to
                            // VerificationAnswer.Ok.
                            Information.OK -> {
                                Text(
                                    text = posUI.verificationDialog.value.missingInformation?.description
                                        ?: "",
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}
