/*
 * Composables and small setters for the header and filter bar of a list of booked or parked
 * transactions. The caller owns each MutableState: the update functions and the clear button write
 * to it, and the labels read it. A label therefore recomposes to show the chosen value as soon as
 * a setter runs. There is no required call order.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.shared.utils.toLocalFormat

/**
 * Selects which translated heading StatusTitle shows.
 */
enum class PosTransactionsStatusEnum {
	BOOKED,
	PARKED,
}

/**
 * Holds every user-visible string for these composables; currentLanguageTag goes to toLocalFormat
 * so dates follow the UI language.
 */
data class PosTransactionsViewTranslations(
	val bookedTransactions: String,
	val parkedTransactions: String,
	val number: String,
	val local: String,
	val online: String,
	val pointOfSale: String,
	val organizationalUnit: String,
	val to: String,
	val date: String,
	val currentLanguageTag: String
)

// Header title, chosen by whether booked or parked transactions are shown
@Composable
fun ColumnScope.StatusTitle(status: PosTransactionsStatusEnum, translations: PosTransactionsViewTranslations) {
	/**
	 * This starting value is always replaced, because the when below covers both enum entries.
	 */
	var activeText = translations.bookedTransactions
	when (status) {
		PosTransactionsStatusEnum.BOOKED -> activeText = translations.bookedTransactions
		PosTransactionsStatusEnum.PARKED -> activeText = translations.parkedTransactions
	}
	Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
		Text(text = activeText, style = TextStyle(fontSize = 25.sp))
	}
}

/**
 * trimIndent strips the indentation shared by all lines, so "  123" becomes "123" and a
 * whitespace-only input becomes empty.
 */
internal fun updateNumberSearch(numberSearch: MutableState<String>, trimmedText: String) {
	numberSearch.value = trimmedText.trimIndent()
}

@Composable
fun NumberLabel(translations: PosTransactionsViewTranslations) {
	Text(text = translations.number)
}

@Composable
fun NumberSearchClearButton(numberSearch: MutableState<String>) {
	// remember keeps one lambda instance across recompositions; writing "" makes every reader of
	// numberSearch recompose.
	IconButton(onClick = remember { { numberSearch.value = "" } }) {
		Icon(
			imageVector = Icons.Default.Clear,
			contentDescription = "Clear number search"
		)
	}
}

@Composable
fun LocalLabel(translations: PosTransactionsViewTranslations) {
	Text(text = translations.local)
}

@Composable
fun OnlineLabel(translations: PosTransactionsViewTranslations) {
	Text(text = translations.online)
}

/**
 * Storing a non-null Identifier switches PointOfSaleLabel from its placeholder to the selected
 * name.
 */
internal fun updatePointOfSaleFilter(filterPointOfSale: MutableState<Identifier?>, it: Identifier) {
	filterPointOfSale.value = it
}

@Composable
fun PointOfSaleLabel(filterPointOfSale: MutableState<Identifier?>, translations: PosTransactionsViewTranslations) {
	// While no point of sale is chosen, the value is null and the translated placeholder shows.
	Text(text = filterPointOfSale.value?.name ?: translations.pointOfSale)
}

/**
 * Works like updatePointOfSaleFilter, but feeds OrganizationalUnitLabel.
 */
internal fun updateOrganizationalUnitFilter(filterOrganizationalUnit: MutableState<Identifier?>, it: Identifier) {
	filterOrganizationalUnit.value = it
}

@Composable
fun OrganizationalUnitLabel(
	filterOrganizationalUnit: MutableState<Identifier?>,
	translations: PosTransactionsViewTranslations
) {
	Text(text = filterOrganizationalUnit.value?.name ?: translations.organizationalUnit)
}

// Shows the selected finish time range, or the plain date label while the range is incomplete
@Composable
fun DateRangeLabel(
	filterFinishTimeStart: MutableState<Instant?>,
	filterFinishTimeEnd: MutableState<Instant?>,
	translations: PosTransactionsViewTranslations
) {
	Text(
		text = if (filterFinishTimeStart.value == null || filterFinishTimeEnd.value == null) {
			translations.date
		} else {
			"${
				filterFinishTimeStart.value!!.toLocalDateTime(TimeZone.currentSystemDefault())
					.toLocalFormat(translations.currentLanguageTag, addSeconds = false)
			} ${translations.to} ${
				filterFinishTimeEnd.value!!.toLocalDateTime(TimeZone.currentSystemDefault())
					.toLocalFormat(translations.currentLanguageTag, addSeconds = false)
			}"
		}
	)
}
