package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema

@Composable
fun PosTransactionSchemaListItem(
    translations: PosTransactionsViewTranslations,
    posTransactionSchema: ServicePagePosTransactionSchema.Results,
    posTransactionStatusEnum: PosTransactionsStatusEnum?,
    onClick: (() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // Without onClick the item gets no clickable modifier, so it neither reacts to taps nor shows
    // a press effect.
    val posTransactionSchemaListItemModifier = onClick?.let {
        Modifier.clickable { it() }
    } ?: Modifier

    ListItem(
        headlineContent = the@{ posTransactionSchemaListItemLambda86(posTransactionSchema) },
        modifier = posTransactionSchemaListItemModifier,
        overlineContent = the@{ posTransactionSchemaListItemLambda88(posTransactionSchema, translations) },
        leadingContent = the@{ posTransactionSchemaListItemLambda89(posTransactionStatusEnum, posTransactionSchema) },
        trailingContent = the@{ posTransactionSchemaListItemLambda91(posTransactionSchema, translations, trailingContent) },
    )
}

@Composable
private fun posTransactionsViewOkLabel(
    translations: PosTransactionsViewTranslations,
    scope: RowScope
) {
    Text(translations.ok)
}

@Composable
private fun posTransactionsViewFilterButton(
    dateRangePickerState: DateRangePickerState,
    filterFinishTimeStart: MutableState<Instant?>,
    filterFinishTimeEnd: MutableState<Instant?>,
    datePickerDialogVisible: MutableState<Boolean>,
    translations: PosTransactionsViewTranslations,
) {
    // Applies the selected range as whole days (start at midnight, end at 23:59:59) and closes the dialog.
    val posTransactionsViewFilterButtonOnClick = remember(dateRangePickerState) {
        {
            // The filters change only when both ends of the range are picked; a half-picked range
            // leaves the previous filter in place.
            dateRangePickerState.selectedStartDateMillis?.let { selectedStartDateMillis ->
                dateRangePickerState.selectedEndDateMillis?.let the@{ selectedEndDateMillis ->
                    val startOfDay = Instant
                        .fromEpochMilliseconds(selectedStartDateMillis)
                        .toLocalDateTime(TimeZone.currentSystemDefault())
                        .date
                        .atTime(0, 0, 0)
                        .toInstant(TimeZone.currentSystemDefault())
                    // The end is the last whole second of the end day in the system time zone, so
                    // finishes during that day fall inside the range.
                    val endOfDay = Instant
                        .fromEpochMilliseconds(selectedEndDateMillis)
                        .toLocalDateTime(TimeZone.currentSystemDefault())
                        .date
                        .atTime(23, 59, 59)
                        .toInstant(TimeZone.currentSystemDefault())
                    // Both ends are set together, so the filter never holds a start from one range
                    // and an end from another.
                    filterFinishTimeStart.value = startOfDay
                    filterFinishTimeEnd.value = endOfDay
                }
            }
            // The dialog closes even when no complete range was chosen.
            datePickerDialogVisible.value = false
        }
    }

    // The click handler reads the picker's selection when tapped, so it needn't be rebuilt as the
    // selection changes.
    TextButton(posTransactionsViewFilterButtonOnClick) the@{ posTransactionsViewOkLabel(translations, this) }
}

@Composable
private fun posTransactionsViewDatePicker(
    dateRangePickerState: DateRangePickerState
) {
    DateRangePicker(dateRangePickerState)
}
