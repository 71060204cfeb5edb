/*
 * Shows a modal dialog that asks the user for one missing piece of information and reports the
 * answer through a callback, driven entirely by the current value of `scoUI.additionalInfoDialog`.
 * The composable reads everything from that holder. `state` decides whether anything is shown,
 * `action` seeds the answer, `missingInformation` chooses between a free-text field and a
 * selection list, and `optional` adds a skip button. Each edit stores a copy of the held action
 * with the new answer. Confirming passes that copy to `callBack`, skipping passes null, and both
 * then call `onDismissRequest`. The data class at the end is the holder's value type.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import kotlin.collections.associateWith
import kotlin.text.trimIndent

import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.Select
import net.selsania.korona.pos.next.shared.components.SelectItem
import net.selsania.korona.pos.next.shared.components.onEnter
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation

@Composable
fun AdditionalInfoDialog(scoUI: ScoUI, onDismissRequest: () -> Unit) {
    // While `state` is false nothing is composed, so the remembered answer and text state are
    // dropped and begin fresh the next time the dialog opens.
    if (scoUI.additionalInfoDialog.value.state) {
        // The answer starts as the held action unchanged, so confirming without any edit sends
        // that action as it is; `action` must be non-null whenever `state` is true or this throws.
        var answer by remember { mutableStateOf(scoUI.additionalInfoDialog.value.action!!) }
        NoOsk()
        // An empty `onDismissRequest` means tapping outside or pressing back does not close the
        // dialog; only the buttons end it.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = remember(scoUI, onDismissRequest) {
                    {
                        // `answer` is read through its state delegate at click time, so this
                        // remembered lambda sends the latest edit even though it is not keyed on
                        // `answer`.
                        scoUI.additionalInfoDialog.value.callBack?.invoke(answer)
                        onDismissRequest()
                    }
                },
                    content = { },
                )
            },
            dismissButton = if (scoUI.additionalInfoDialog.value.optional == true) {
                {
                    TextButton(onClick = remember(scoUI, onDismissRequest) {
                        {
                            // Null tells the callback that the question was skipped rather than
                            // answered.
                            scoUI.additionalInfoDialog.value.callBack?.invoke(null)
                            onDismissRequest()
                        }
                    },
                        content = { },
                    )
                }
            } else {
                // `optional` being null is treated like false, so the dialog offers no way to
                // skip.
                null
            },
            icon = { },
            title = { },
            text = {
                Column {
                    Row(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // `missingInformation` and its `information` must be non-null here; only
                        // the ANSWER case draws an input.
                        when (scoUI.additionalInfoDialog.value.missingInformation?.information!!.knownValue) {
                            RequestMissingInformationResponse.AnswerAdditionalInfoAction.Information.ANSWER -> {
                                val options = scoUI.additionalInfoDialog.value.missingInformation?.options
                                // Without predefined options the answer is typed in freely
                                if (options.isNullOrEmpty()) {
                                    // The field starts empty rather than from any answer already
                                    // in the action, and the text survives recomposition only
                                    // while the dialog stays open.
                                    val value = remember { mutableStateOf("") }
                                    val focusRequester = remember { FocusRequester() }
                                    TextField(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .focusRequester(focusRequester)
                                            .onEnter(remember(scoUI) {
                                                {
                                                    // Pressing Enter rebuilds the answer from the text
                                                    // currently in the field without closing the dialog.
                                                    answer = scoUI.additionalInfoDialog.value.action!!.copy(
                                                        answer = value.value
                                                    )
                                                }
                                            }),
                                        value = value.value,
                                        onValueChange = remember(scoUI) {
                                            {
                                                // `trimIndent` drops the common leading indent and
                                                // blank first or last lines, so typing "  42" stores
                                                // "42" and an all-blank entry stores "".
                                                value.value = it.trimIndent()
                                                // Every keystroke copies the held action, not the
                                                // previous answer, so only the `answer` field ever
                                                // differs from what the dialog was opened with.
                                                answer = scoUI.additionalInfoDialog.value.action!!.copy(
                                                    answer = value.value
                                                )
                                            }
                                        },
                                        label = { },
                                        trailingIcon = {
                                            IconButton(onClick = {
                                                value.value = ""
                                                answer = scoUI.additionalInfoDialog.value.action!!.copy(answer = value.value)
                                            }) {
                                            }
                                        },
                                        singleLine = true,
                                    )
                                    // Keyed on Unit, focus is requested once when the field first
                                    // appears, not on every recomposition.
                                    LaunchedEffect(Unit) {
                                        focusRequester.requestFocus()
                                    }
                                } else {
                                    // The first option is the preselected answer
                                    LaunchedEffect(options) {
                                        // Keyed on `options`, so a new option list resets the
                                        // answer too; with options ["A", "B"], confirming without
                                        // touching the list sends "A".
                                        answer = scoUI.additionalInfoDialog.value.action!!.copy(answer = options.first())
                                    }
                                    Column {
                                        Row(
                                            modifier = Modifier
                                                .padding(top = 16.dp)
                                                .fillMaxWidth(),
                                            horizontalArrangement = Arrangement.Center,
                                            verticalAlignment = Alignment.Top,
                                        ) {
                                            // A missing description shows as empty text instead of
                                            // failing.
                                            Text(scoUI.additionalInfoDialog.value.missingInformation?.description ?: "")
                                        }
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top,
                                        ) {
                                            // The selection state is rebuilt when `options`
                                            // changes, so it always starts on the same first
                                            // option that the effect above put into the answer.
                                            val select = remember(options) { mutableStateOf(options.first()) }
                                            Select(
                                                { },
                                                currentValue = select,
                                                onValueChange = remember(scoUI) {
                                                    {
                                                        // The visible selection and the answer are updated
                                                        // together so that what is shown matches what
                                                        // confirm sends.
                                                        select.value = it
                                                        answer = scoUI.additionalInfoDialog.value.action!!.copy(
                                                            answer = it,
                                                        )
                                                    }
                                                },
                                                options = options.associateWith { SelectItem(text = it) }
                                            )
                                        }
                                    }
                                }
                            }
                            // A null `knownValue` leaves the dialog body empty, with only the
                            // buttons to answer or skip.
                            null -> {}
                        }
                    }
                }
            },
        )
    }
}

/**
 * This is an immutable snapshot, so callers replace the whole value to open, change or close the
 * dialog. When `state` is true, `action` and `missingInformation.information` must be set, because
 * the composable above unwraps both with `!!`.
 */
data class AdditionalInfoDialog(
    val state: Boolean = false,
    val action: AnswerAdditionalInfoAction? = null,
    val missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerAdditionalInfoAction.Information>>? = null,
    val callBack: ((AnswerAdditionalInfoAction?) -> Unit)? = null,
    val optional: Boolean? = null
)
