/*
 * Shows a modal prompt for extra information that a pending action needs, driven by the
 * AdditionalInfoDialog value held in posUI.additionalInfoDialog. The composable renders only while
 * that value's state is true. It copies the stored action into a local answer and rewrites that
 * answer's answer field as the user types or picks an option. On OK it hands the result to
 * callBack and then calls onDismissRequest. The local state lives inside the state check, so
 * closing the dialog drops it and each new showing starts again from the stored action.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse.AnswerAdditionalInfoAction.Information
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.Select
import net.selsania.korona.pos.next.shared.components.SelectItem
import net.selsania.korona.pos.next.shared.components.onEnter

/**
 * Snapshot of one prompt. action is the template whose answer gets filled, missingInformation says
 * what to ask and which choices exist, callBack receives the finished action or null on Cancel,
 * and optional decides whether Cancel is offered. While state is true, the composable below
 * expects action to be set.
 */
data class AdditionalInfoDialog(
    val state: Boolean = false,
    val action: AnswerAdditionalInfoAction? = null,
    val missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerAdditionalInfoAction.Information>>? = null,
    val callBack: ((AnswerAdditionalInfoAction?) -> Unit)? = null,
    val optional: Boolean? = null,
)

@Composable
fun AdditionalInfoDialog(
    posUI: PosUI,
    onDismissRequest: () -> Unit
) {
    if (posUI.additionalInfoDialog.value.state) {
        // Seeded once per showing from the stored action. Every input path below replaces it with
        // a copy holding the current input, so OK sends the latest value.
        var answer by remember { mutableStateOf(posUI.additionalInfoDialog.value.action!!) }
        NoOsk()
        // The empty onDismissRequest means tapping outside or pressing back does nothing, so the
        // dialog closes only through OK or Cancel.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton({
                    posUI.additionalInfoDialog.value.callBack?.invoke(answer)
                    onDismissRequest()
                }) {
                    Text("OK")
                }
            },
            dismissButton = if (posUI.additionalInfoDialog.value.optional != true) null else {
                {
                    // Cancel is shown only when optional is exactly true; null or false hide it.
                    // It reports null to callBack, so the caller can tell it apart from a real
                    // answer.
                    TextButton({
                        posUI.additionalInfoDialog.value.callBack?.invoke(null)
                        onDismissRequest()
                    }) {
                        Text("Cancel")
                    }
                }
            },
            icon = {
                Icon(Icons.Default.Info, null)
            },
            title = {
                Text("Additional information")
            },
            text = {
                Column {
                    // The Information constant carried by missingInformation selects the UI below,
                    // and only ANSWER has any.
                    val missingInformation = posUI.additionalInfoDialog.value.missingInformation?.information?.knownValue
                    Row(Modifier.padding(top = 16.dp).fillMaxWidth(), Arrangement.Center) {
                        when (missingInformation) {
                            Information.ANSWER -> {
                                val options = posUI.additionalInfoDialog.value.missingInformation?.options
                                // No predefined options: let the user type a free-text answer
                                if (options.isNullOrEmpty()) {
                                    val requestFocus = remember { FocusRequester() }
                                    // Local text buffer that starts empty on each showing. If the
                                    // user types nothing, OK sends the stored action's own answer
                                    // unchanged.
                                    var value by remember { mutableStateOf("") }
                                    TextField(
                                        value = value,
                                        onValueChange = {
                                            value = it.trimIndent()
                                            answer = posUI.additionalInfoDialog.value.action!!.copy(answer = value)
                                        },
                                        modifier = Modifier.fillMaxWidth().focusRequester(requestFocus).onEnter {
                                            // Enter only re-applies the current text to answer; it
                                            // does not confirm, so the user still has to press OK.
                                            answer = posUI.additionalInfoDialog.value.action!!.copy(answer = value)
                                        },
                                        label = { Text("Value") },
                                        trailingIcon = {
                                            IconButton({
                                                // Clearing resets both the field and answer to an
                                                // empty string, so OK after clearing sends an empty
                                                // answer rather than the earlier text.
                                                value = ""
                                                answer = posUI.additionalInfoDialog.value.action!!.copy(answer = value)
                                            }) {
                                                Icon(Icons.Default.Close, "")
                                            }
                                        },
                                        singleLine = true,
                                    )
                                    // Keyed on Unit, so focus is requested once when the field
                                    // enters composition and not on every recomposition.
                                    LaunchedEffect(Unit) {
                                        requestFocus.requestFocus()
                                    }
                                } else {
                                    // remember(options) is used for its side effect: the
                                    // assignment runs when this branch first composes, and again
                                    // only if options changes. It preselects the first option so
                                    // OK works without touching the selector. Example: options
                                    // ["A", "B"] gives an answer of "A" until the user picks "B".
                                    remember(options) {
                                        answer = posUI.additionalInfoDialog.value.action!!.copy(answer = options.first())
                                    }
                                    Column {
                                        Row(
                                            Modifier.padding(top = 16.dp).fillMaxWidth(),
                                            Arrangement.Center
                                        ) {
                                            val description = posUI.additionalInfoDialog.value.missingInformation?.description ?: ""
                                            Text(description)
                                        }
                                        Row {
                                            // The selector starts on options.first(), which
                                            // matches the value already written into answer above.
                                            // Its change handler is remembered per posUI, so the
                                            // same lambda instance is reused across
                                            // recompositions.
                                            Select(
                                                { Text("Answer") },
                                                remember(options) { mutableStateOf(options.first()) },
                                                remember(posUI) {
                                                    { value ->
                                                        answer = posUI.additionalInfoDialog.value.action!!.copy(answer = value)
                                                    }
                                                },
                                                options.associateWith { SelectItem(it) }
                                            )
                                        }
                                    }
                                }
                            }

                            null -> TODO()
                        }
                    }
                }
            }
        )
    }
}
