/*
 * Shows a modal verification prompt while the VerificationDialog value in ScoUI has state set,
 * builds a VerificationAnswer for the kind of information asked for, and hands it to the stored
 * callBack. The body picks its content from that kind: a description for CHECK and OK, a date
 * picker for DATE_OF_BIRTH and a selection list for ANSWER. Each path copies targetAction with a
 * new answer into the local answer state. The confirm or dismiss button completes that answer,
 * passes it to callBack and then calls onDismissRequest, in that order. formatLocalDate renders
 * the birth date shown in the message according to the current language tag.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import be.digitalia.compose.htmlconverter.htmlToAnnotatedString
import cafe.adriel.lyricist.LocalStrings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.yearsUntil
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse.AnswerVerificationAction.Information
import net.selsania.korona.pos.next.model.app.message.VerificationAnswer
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.Select
import net.selsania.korona.pos.next.shared.components.SelectItem

/**
 * While state is true, targetAction and missingInformation.information must be non-null, because
 * the composable dereferences both with !!. callBack may be null, and then the buttons only call
 * onDismissRequest.
 */
data class VerificationDialog(
    val state: Boolean = false,
    val missingInformationAction: RequestMissingInformationResponse.MissingInformationAction? = null,
    val targetAction: AnswerVerificationAction? = null,
    val missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerVerificationAction.Information>>? = null,
    val callBack: ((AnswerVerificationAction) -> Unit)? = null
)

/**
 * The AlertDialog's own onDismissRequest is empty, so the dialog closes only through its buttons,
 * each of which calls the onDismissRequest parameter after the callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VerificationDialog(
    scoUI: ScoUI,
    onDismissRequest: () -> Unit
) {
    if (scoUI.verificationDialog.value.state) {
        // This is remembered inside the if block, so it is reset from targetAction each time state
        // turns true again after the block has left composition; each branch replaces it with a
        // copy of targetAction carrying its own answer.
        var answer by remember { mutableStateOf(scoUI.verificationDialog.value.targetAction!!) }

        // Only the DATE_OF_BIRTH branch sets this, so for every other kind the confirm button
        // stays enabled.
        var confirmButtonDisabled by remember { mutableStateOf(false) }

        NoOsk()
        AlertDialog(
            icon = {
                Icon(
                    modifier = Modifier.size(24.dp),
                    imageVector = Icons.Outlined.WarningAmber,
                    contentDescription = null
                )
            },
            title = { Text(LocalStrings.current.verification) },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A null knownValue shows an empty body, and both button blocks then take
                        // their else cases, so confirming sends targetAction unchanged and no
                        // dismiss button appears.
                        when (scoUI.verificationDialog.value.missingInformation?.information!!.knownValue) {
                            null -> {
                                //Nothing to show
                            }

                            // CHECK and OK only show the description, centred, or an empty text
                            // when it is null; their answers are built in the buttons rather than
                            // here.
                            Information.CHECK -> Text(
                                text = scoUI.verificationDialog.value.missingInformation?.description
                                    ?: "", textAlign = TextAlign.Center
                            )

                            Information.OK -> Text(
                                text = scoUI.verificationDialog.value.missingInformation?.description
                                    ?: "", textAlign = TextAlign.Center
                            )

                            Information.DATE_OF_BIRTH -> {
                                // The picker is shown only when targetAction already carries a
                                // DateOfBirth answer, whose date seeds the picker; for any other
                                // answer type this branch renders nothing.
                                when (scoUI.verificationDialog.value.targetAction?.answer) {
                                    is VerificationAnswer.DateOfBirth -> {
                                        val dateOfBirth =
                                            (scoUI.verificationDialog.value.targetAction?.answer as VerificationAnswer.DateOfBirth)
                                        // The date becomes the epoch milliseconds of its start of
                                        // day in UTC, the form DatePicker takes. DisplayMode.Input
                                        // opens the text-entry field instead of the calendar, and
                                        // the SelectableDates object keeps the interface defaults.
                                        val datePickerState: DatePickerState =
                                            rememberDatePickerState(
                                                dateOfBirth.dateOfBirth.atStartOfDayIn(TimeZone.UTC)
                                                    .toEpochMilliseconds(),
                                                initialDisplayMode = DisplayMode.Input,
                                                selectableDates = object : SelectableDates {}
                                            )

                                        // This runs on each composition: a selected date becomes
                                        // the answer and enables confirm, while a null selection
                                        // disables it.
                                        if (datePickerState.selectedDateMillis != null) {
                                            confirmButtonDisabled = false
                                            // Converting back in UTC mirrors the seeding step, so
                                            // a seeded date comes back as the same calendar day
                                            // whatever the device time zone is.
                                            val pickedDate =
                                                Instant.fromEpochMilliseconds(datePickerState.selectedDateMillis!!)
                                                    .toLocalDateTime(TimeZone.UTC).date
                                            answer = scoUI.verificationDialog.value.targetAction!!
                                                .copy(answer = VerificationAnswer.DateOfBirth(pickedDate))
                                        } else {
                                            confirmButtonDisabled = true
                                        }

                                        Column(
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.Start
                                        ) {
                                            Row(
                                                verticalAlignment = Alignment.Top,
                                                horizontalArrangement = Arrangement.Start
                                            ) {
                                                DatePicker(
                                                    state = datePickerState,
                                                    title = null,
                                                    headline = { }
                                                )
                                            }
                                            Row(
                                                verticalAlignment = Alignment.Top,
                                                horizontalArrangement = Arrangement.Start
                                            ) {
                                                // The message uses the date from targetAction, not
                                                // the picker's current selection, formatted by
                                                // formatLocalDate, plus the whole years from that
                                                // date to today in the device time zone. yearsUntil
                                                // counts only completed years, so a birthday that
                                                // falls tomorrow yields one less than the difference
                                                // of the year numbers.
                                                val message = LocalStrings.current.dateOfBirthMessage(
                                                    dateOfBirth.dateOfBirth.formatLocalDate(scoUI),
                                                    dateOfBirth.dateOfBirth.yearsUntil(
                                                        Clock.System.now()
                                                            .toLocalDateTime(TimeZone.currentSystemDefault()).date
                                                    ).toString()
                                                )
                                                // The localized message is parsed as HTML into an
                                                // AnnotatedString, so markup in the string is
                                                // rendered as styling.
                                                Text(htmlToAnnotatedString(message))
                                            }
                                        }
                                    }

                                    else -> {}
                                }
                            }

                            Information.ANSWER -> {
                                val options = scoUI.verificationDialog.value.missingInformation?.options
                                // With null or empty options nothing is shown, and answer keeps
                                // whatever value it already has.
                                if (!options.isNullOrEmpty()) {
                                    // The selected option, the first until another is picked, is
                                    // written into answer to match the Select. Confirming without
                                    // touching the Select then sends the first option.
                                    val select = remember(options) { mutableStateOf(options.first()) }
                                    answer = scoUI.verificationDialog.value.targetAction!!
                                        .copy(answer = VerificationAnswer.Answer(select.value))
                                    Column(
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        Row(
                                            modifier = Modifier
                                                .padding(top = 16.dp)
                                                .fillMaxWidth(),
                                            horizontalArrangement = Arrangement.Center,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            Text(scoUI.verificationDialog.value.missingInformation?.description.orEmpty())
                                        }
                                        Row(
                                            verticalAlignment = Alignment.Top,
                                            horizontalArrangement = Arrangement.Start
                                        ) {
                                            // Each option is mapped to a SelectItem built from
                                            // itself, in list order; duplicate options collapse
                                            // into one entry because they become equal map keys.
                                            Select(
                                                label = { },
                                                currentValue = select,
                                                onValueChange = {
                                                    select.value = it
                                                    answer = scoUI.verificationDialog.value.targetAction!!
                                                        .copy(
                                                            answer = VerificationAnswer.Answer(it)
                                                        )
                                                },
                                                options = options.associateWith {
                                                    SelectItem(
                                                        it
                                                    )
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            },
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        when (scoUI.verificationDialog.value.missingInformation?.information!!.knownValue) {
                            // CHECK confirms as Check(true) and OK as Ok; DATE_OF_BIRTH and ANSWER
                            // fall through and send the answer already built in the body.
                            Information.CHECK -> {
                                answer = scoUI.verificationDialog.value.targetAction!!
                                    .copy(answer = VerificationAnswer.Check(true))
                            }

                            Information.OK -> {
                                answer = scoUI.verificationDialog.value.targetAction!!
                                    .copy(answer = VerificationAnswer.Ok)
                            }

                            else -> {}
                        }
                        scoUI.verificationDialog.value.callBack?.invoke(answer)
                        onDismissRequest()
                    },
                    enabled = !confirmButtonDisabled
                ) {
                    // The confirm button reads yes for CHECK and ok for every other kind.
                    if (scoUI.verificationDialog.value.missingInformation?.information!!.knownValue == Information.CHECK) {
                        Text(LocalStrings.current.yes)
                    } else {
                        Text(LocalStrings.current.ok)
                    }
                }
            },
            dismissButton = {
                when (scoUI.verificationDialog.value.missingInformation?.information!!.knownValue) {
                    // Only CHECK and DATE_OF_BIRTH get a dismiss button. For CHECK it sends
                    // Check(false) through the same callback and dismiss steps as confirm.
                    Information.CHECK -> {
                        TextButton(
                            onClick = {
                                answer = scoUI.verificationDialog.value.targetAction!!
                                    .copy(answer = VerificationAnswer.Check(false))
                                scoUI.verificationDialog.value.callBack?.invoke(answer)
                                onDismissRequest()
                            }
                        ) {
                            if (scoUI.verificationDialog.value.missingInformation?.information!!.knownValue == Information.CHECK) {
                                Text(LocalStrings.current.no)
                            } else {
                                Text(LocalStrings.current.cancel)
                            }
                        }
                    }

                    // Cancelling the birth date still calls the callback, with today's date in the
                    // device time zone as the answer in place of the picked one.
                    Information.DATE_OF_BIRTH -> {
                        TextButton(
                            onClick = {
                                answer = scoUI.verificationDialog.value.targetAction!!
                                    .copy(
                                        answer = VerificationAnswer.DateOfBirth(
                                            Clock.System.now()
                                                .toLocalDateTime(TimeZone.currentSystemDefault()).date
                                        )
                                    )
                                scoUI.verificationDialog.value.callBack?.invoke(answer)
                                onDismissRequest()
                            }
                        ) {
                            Text(LocalStrings.current.cancel)
                        }
                    }

                    else -> {}
                }
            },
        )
    }
}

/**
 * Month and day are zero-padded to two digits, so month 3 and day 7 become 03 and 07; the year is
 * not padded. en-US gives month/day/year with slashes, de-DE gives day.month.year with dots, and
 * any other tag gives year-month-day with hyphens.
 */
fun LocalDate.formatLocalDate(
    scoUI: ScoUI
): String {
    val month = this.monthNumber.toString().padStart(2, '0')
    val day = this.dayOfMonth.toString().padStart(2, '0')
    // Tags are compared as exact strings, so a tag such as en-GB takes the year-month-day branch.
    return when (scoUI.lyricist.languageTag) {
        "en-US" -> {
            "$month/$day/${this.year}"
        }

        "de-DE" -> {
            "$day.$month.${this.year}"
        }

        else -> {
            "${this.year}-$month-$day"
        }
    }
}
