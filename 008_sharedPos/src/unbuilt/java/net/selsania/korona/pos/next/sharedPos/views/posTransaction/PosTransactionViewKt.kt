package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ElevatedFilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.shared.components.horizontalDragScroll
import net.selsania.korona.pos.next.sharedPos.components.dialogs.OrganizationalUnitSelectDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.PosSelectDialog

/**
 * Horizontally scrollable row of filter chips for the transactions view.
 * Clicking an active chip clears its filter; clicking an inactive one opens the matching selection.
 */
@Composable
private fun filterChipsRow(
    filterOnline: MutableState<Boolean>,
    filterPointOfSale: MutableState<Identifier?>,
    filterOrganizationalUnit: MutableState<Identifier?>,
    filterFinishTimeStart: MutableState<Any?>,
    filterFinishTimeEnd: MutableState<Any?>,
    translations: PosTransactionsViewTranslations,
    posSelectDialog: MutableState<PosSelectDialog?>,
    organizationalUnitSelectDialog: MutableState<OrganizationalUnitSelectDialog?>,
    datePickerDialogVisible: MutableState<Boolean>,
) {
    // Remembered so the scroll position survives recomposition when a filter changes.
    val filterScrollState = rememberScrollState()

    Row(
        modifier = Modifier.horizontalDragScroll(filterScrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Exactly one of these two chips is selected at any time: this one when filterOnline is
        // false, the next when it is true. Clicking the already selected chip leaves it selected.
        ElevatedFilterChip(
            selected = !filterOnline.value,
            onClick = {
                filterOnline.value = false
            },
            label = { onlineChipContent(translations) },
        )

        ElevatedFilterChip(
            selected = filterOnline.value,
            onClick = {
                filterOnline.value = true
            },
            label = { offlineChipContent(translations) },
        )

        ElevatedFilterChip(
            selected = filterPointOfSale.value != null,
            modifier = Modifier.padding(start = 8.dp),
            onClick = {
                if (filterPointOfSale.value != null) {
                    filterPointOfSale.value = null
                } else {
                    // The dialog is stored in state rather than shown here. Its callback sets the
                    // filter only once a point of sale is picked.
                    posSelectDialog.value = PosSelectDialog(true) {
                        setPointOfSaleFilter(filterPointOfSale, it)
                    }
                }
            },
            label = { pointOfSaleChipContent(filterPointOfSale, translations) },
            trailingIcon = { pointOfSaleChipTrailing(translations) },
        )

        ElevatedFilterChip(
            selected = filterOrganizationalUnit.value != null,
            modifier = Modifier.padding(start = 8.dp),
            onClick = {
                if (filterOrganizationalUnit.value != null) {
                    filterOrganizationalUnit.value = null
                } else {
                    // Same pattern as the point of sale chip: a set filter is cleared on click,
                    // otherwise the selection dialog opens.
                    organizationalUnitSelectDialog.value =
                        OrganizationalUnitSelectDialog(true) {
                            setOrganizationalUnitFilter(filterOrganizationalUnit, it)
                        }
                }
            },
            label = { organizationalUnitChipContent(filterOrganizationalUnit, translations) },
            trailingIcon = { organizationalUnitChipTrailing(translations) },
        )

        // Selected only when both bounds are set. With only one bound set, a click opens the date
        // picker instead of clearing the filter.
        ElevatedFilterChip(
            selected = filterFinishTimeStart.value != null && filterFinishTimeEnd.value != null,
            modifier = Modifier.padding(start = 8.dp),
            onClick = {
                if (filterFinishTimeStart.value != null && filterFinishTimeEnd.value != null) {
                    // Both bounds are cleared together so the chip reads as unselected and no
                    // half-set range is left behind.
                    filterFinishTimeStart.value = null
                    filterFinishTimeEnd.value = null
                } else {
                    datePickerDialogVisible.value = true
                }
            },
            label = {
                finishTimeChipContent(
                    filterFinishTimeStart,
                    filterFinishTimeEnd,
                    translations
                )
            },
            trailingIcon = { finishTimeChipTrailing(translations) },
        )
    }
}
