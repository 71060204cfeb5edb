package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.shared.utils.toLocalFormat

// Filter and search controls of the transactions view: clear button, local/online
// labels, point-of-sale, organizational unit and date filter pieces.
@Composable
private fun clearSearchButton(numberSearch: MutableState<String>, translations: PosTransactionsViewTranslations) {
    IconButton(
        onClick = { numberSearch.value = "" }
    ) {
        Icon(
            Icons.Default.Clear,
            contentDescription = translations.clear
        )
    }
}

@Composable
private fun localText(translations: PosTransactionsViewTranslations) {
    Text(translations.local)
}

@Composable
private fun onlineText(translations: PosTransactionsViewTranslations) {
    Text(translations.online)
}

private fun selectPointOfSale(filterPointOfSale: MutableState<Identifier?>, identifier: Identifier) {
    // Writing the state recomposes readers such as pointOfSaleText, which then show the chosen
    // name.
    filterPointOfSale.value = identifier
}

@Composable
private fun pointOfSaleText(
    filterPointOfSale: MutableState<Identifier?>,
    translations: PosTransactionsViewTranslations
) {
    // A null filter means no point of sale is chosen, so the placeholder label shows instead of a
    // name.
    Text(filterPointOfSale.value?.name ?: translations.pointOfSale)
}

@Composable
private fun pointOfSaleFilterIcon(
    translations: PosTransactionsViewTranslations,
) {
    Icon(Icons.Default.ArrowDropDown, contentDescription = translations.filter)
}

private fun selectOrganizationalUnit(filterOrganizationalUnit: MutableState<Identifier?>, identifier: Identifier) {
    filterOrganizationalUnit.value = identifier
}

@Composable
private fun organizationalUnitText(
    filterOrganizationalUnit: MutableState<Identifier?>,
    translations: PosTransactionsViewTranslations
) {
    // A null filter shows the organizational unit placeholder rather than an empty label.
    Text(filterOrganizationalUnit.value?.name ?: translations.organizationalUnit)
}

@Composable
private fun organizationalUnitFilterIcon(
    translations: PosTransactionsViewTranslations,
) {
    Icon(Icons.Default.ArrowDropDown, contentDescription = translations.filter)
}

@Composable
private fun dateText(
    filterFinishTimeStart: MutableState<Instant?>,
    filterFinishTimeEnd: MutableState<Instant?>,
    translations: PosTransactionsViewTranslations
) {
    val start = filterFinishTimeStart.value
    val end = filterFinishTimeEnd.value

    // The range shows only when both bounds are set; with just one bound set, the label falls back
    // to the plain date placeholder.
    Text(
        if (start != null && end != null) {
            // Both instants use the device's current time zone at composition, so the shown dates
            // follow zone changes on the next recomposition.
            start.toLocalDateTime(TimeZone.currentSystemDefault())
                .toLocalFormat(translations.currentLanguageTag, false) +
                " ${translations.to} " +
                end.toLocalDateTime(TimeZone.currentSystemDefault())
                    .toLocalFormat(translations.currentLanguageTag, false)
        } else {
            translations.date
        }
    )
}

@Composable
private fun dateFilterIcon(translations: PosTransactionsViewTranslations) {
    Icon(Icons.Default.ArrowDropDown, contentDescription = translations.filter)
}
