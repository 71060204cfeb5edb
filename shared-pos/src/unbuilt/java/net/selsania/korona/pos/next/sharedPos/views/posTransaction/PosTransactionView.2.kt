/*
 * Renders one transaction as a Material list row and supplies the pieces of the transactions
 * filter dialog and the print preview. The list row reads fields from a transaction result and a
 * nullable status, and picks its icon and tint from that status. The confirm button turns the
 * range picker's selection into a pair of Instants. It writes them into MutableState filter values
 * owned by the caller, then hides the dialog through a third MutableState. The preview shows the
 * schema's image bytes, Base64-encoded, inside a drag-scrollable box.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.clickable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HelpOutline
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.ktor.util.encodeBase64
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.shared.components.verticalDragScroll
import net.selsania.korona.pos.next.shared.utils.base64Image

// This file holds part of the transaction view's top-level composables: the list item
// for a single transaction, and the content of the transactions view (the date range
// picker and its apply button, and the print preview image).
@Composable
fun PosTransactionSchemaListItem(
	translations: PosTransactionsViewTranslations,
	posTransactionSchema: ServicePagePosTransactionSchema.Results,
	posTransactionStatusEnum: PosTransactionsStatusEnum?,
	onClick: (() -> Unit)? = null,
	trailingContent: (@Composable () -> Unit)? = null,
) {
	// The clickable modifier is added only when onClick is given, so a row without a handler keeps
	// a plain Modifier and has no click behaviour.
	val itemModifier = Modifier.run {
		if(onClick != null) {
			clickable(onClick = onClick)
		} else {
			this
		}
	}
	// The headline shows the finish time and falls back to the start time while timeFinish is
	// null.
	ListItem(
		headlineContent = {
			Text(text = posTransactionSchema.timeFinish?.toString() ?: posTransactionSchema.timeStart.toString())
		},
		modifier = itemModifier,
		overlineContent = {
			Text(text = "${translations.receiptNumber} ${posTransactionSchema.receiptNumber}", style = MaterialTheme.typography.labelMedium)
		},
		leadingContent = {
			Icon(
				posTransactionStatusEnum?.toIcon() ?: Icons.Rounded.HelpOutline,
				contentDescription = null,
				tint = when(posTransactionStatusEnum) {
					// Only Completed and Excluded get their own tints. Any other status, and a
					// null one (which also shows the help icon), is tinted with the error colour.
					PosTransactionsStatusEnum.Completed -> LocalExtendedColor.current.success.color
					PosTransactionsStatusEnum.Excluded -> LocalExtendedColor.current.grey.copy(alpha = 0.6f).color
					else -> MaterialTheme.colorScheme.error
				},
			)
		},
		trailingContent = {
			Column(horizontalAlignment = Alignment.End) {
				Text(text = posTransactionSchema.amount.toString(), style = MaterialTheme.typography.labelLarge)
				Text(text = posTransactionSchema.currency, style = MaterialTheme.typography.labelSmall)
				// Trailing content from the caller is stacked below the amount and currency in the
				// same end-aligned column.
				trailingContent?.invoke()
			}
		},
	)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateRangeConfirmButton(
	dateRangePickerState: DateRangePickerState,
	filterFinishTimeStart: MutableState<Instant?>,
	filterFinishTimeEnd: MutableState<Instant?>,
	datePickerDialogVisible: MutableState<Boolean>,
	translations: PosTransactionsViewTranslations,
) {
	// The dialog closes on every press. If either end of the range is unselected, both filter
	// values keep what they held before.
	TextButton(onClick = {
		val selectedStartDateMillis = dateRangePickerState.selectedStartDateMillis
		val selectedEndDateMillis = dateRangePickerState.selectedEndDateMillis
		if(selectedStartDateMillis != null && selectedEndDateMillis != null) {
			// the filter spans whole days in the device's time zone
			val startDateTime = Instant.fromEpochMilliseconds(selectedStartDateMillis).toLocalDateTime(TimeZone.UTC)
			// Reading the millis in UTC yields the calendar date they encode without shifting it
			// by the device offset, and only that date is kept.
			val startDateTimeAtMidnight = startDateTime.date.atTime(0, 0, 0)
			// For example, in a zone at UTC+2 the start becomes 22:00 UTC of the day before the
			// picked one.
			val startInstant = startDateTimeAtMidnight.toInstant(TimeZone.currentSystemDefault())
			val endDateTime = Instant.fromEpochMilliseconds(selectedEndDateMillis).toLocalDateTime(TimeZone.UTC)
			// The end is the last whole second of the picked end day, so a single picked day spans
			// 00:00:00 to 23:59:59 local time.
			val endDateTimeAtEndOfDay = endDateTime.date.atTime(23, 59, 59)
			val endInstant = endDateTimeAtEndOfDay.toInstant(TimeZone.currentSystemDefault())
			// Both bounds are written in the same branch, so a new start is never paired with an
			// old end.
			filterFinishTimeStart.value = startInstant
			filterFinishTimeEnd.value = endInstant
		}
		datePickerDialogVisible.value = false
	}) {
		Text(translations.ok)
	}
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateRangePickerContent(dateRangePickerState: DateRangePickerState) {
	DateRangePicker(state = dateRangePickerState)
}

/**
 * It is declared on RowScope, so it can only be placed inside a Row. The Box takes all available
 * space and scrolls vertically by dragging with the caller's ScrollState.
 */
@Composable
private fun RowScope.PrintPreviewImage(scrollState: ScrollState, schema: PrintPreviewSchema) {
	Box(modifier = Modifier.fillMaxSize().verticalDragScroll(scrollState)) {
		// The image's raw bytes are Base64-encoded here because base64Image is handed an encoded
		// string.
		base64Image(schema.image.data.byteArray.encodeBase64(), Modifier.fillMaxWidth())
	}
}
