/*
 * Draws a horizontally drag-scrollable row of filter chips that read and write filter values held
 * in MutableState objects passed in by the caller. The offline and online chips set a shared
 * Boolean directly. The remaining chips work as toggles: a tap clears an active filter, or, when
 * the filter is empty, assigns a dialog object or visibility flag so that a picker can be shown.
 * Each chip's selected state comes from those same holders, so Compose redraws the chips whenever
 * any of the values changes.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.ElevatedFilterChip
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.shared.components.horizontalDragScroll
import net.selsania.korona.pos.next.sharedPos.components.dialogs.OrganizationalUnitSelectDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.PosSelectDialog

// Filter chip row of the transaction view: offline/online, point of sale, organizational unit and finish time range.
@Composable
private fun PosTransactionFilters(
    filterOnline: MutableState<Boolean>,
    filterPointOfSale: MutableState<Identifier?>,
    filterOrganizationalUnit: MutableState<Identifier?>,
    filterFinishTimeStart: MutableState<DateTime?>,
    filterFinishTimeEnd: MutableState<DateTime?>,
    translations: PosTransactionsViewTranslations,
    posSelectDialog: MutableState<PosSelectDialog?>,
    organizationalUnitSelectDialog: MutableState<OrganizationalUnitSelectDialog?>,
    datePickerDialogVisible: MutableState<Boolean>
) =
    Row(
        modifier = Modifier.horizontalDragScroll(rememberScrollState()),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The offline and online chips share one Boolean, so exactly one of the two is selected at
        // any time; tapping the chip that is already selected only reassigns the same value.
        ElevatedFilterChip(
            selected = !filterOnline.value,
            onClick = { filterOnline.value = false },
            label = { PosTransactionsView_eKw1uXw_lambda73_lambda61_lambda60_lambda59_lambda44(translations) },
            leadingIcon = null
        )
        ElevatedFilterChip(
            selected = filterOnline.value,
            onClick = { filterOnline.value = true },
            label = { PosTransactionsView_eKw1uXw_lambda73_lambda61_lambda60_lambda59_lambda47(translations) },
            leadingIcon = null
        )
        // This chip's selected state depends only on whether a point of sale is set. When one is
        // set, a tap clears it to null without opening a dialog. When none is set, a tap stores a
        // new PosSelectDialog with visible = true, whose onSelect hands filterPointOfSale and the
        // picked value to the lambda48 helper.
        ElevatedFilterChip(
            selected = filterPointOfSale.value != null,
            onClick = {
                if (filterPointOfSale.value != null) filterPointOfSale.value = null
                else posSelectDialog.value = PosSelectDialog(
                    visible = true,
                    onSelect = {
                        PosTransactionsView_eKw1uXw_lambda73_lambda61_lambda60_lambda59_lambda50_lambda49_lambda48(
                            filterPointOfSale,
                            it
                        )
                    }
                )
            },
            label = { PosTransactionsView_eKw1uXw_lambda73_lambda61_lambda60_lambda59_lambda51(filterPointOfSale, translations) },
            trailingIcon = {
                Icon(
                    imageVector = Icons.Outlined.ShoppingCart,
                    contentDescription = null
                )
            },
            modifier = Modifier.padding(start = 8.dp)
        )
        // Works the same way as the point-of-sale chip, but uses filterOrganizationalUnit and
        // organizationalUnitSelectDialog, and its onSelect goes to the lambda52 helper.
        ElevatedFilterChip(
            selected = filterOrganizationalUnit.value != null,
            onClick = {
                if (filterOrganizationalUnit.value != null) filterOrganizationalUnit.value = null
                else organizationalUnitSelectDialog.value = OrganizationalUnitSelectDialog(
                    visible = true,
                    onSelect = {
                        PosTransactionsView_eKw1uXw_lambda73_lambda61_lambda60_lambda59_lambda54_lambda53_lambda52(
                            filterOrganizationalUnit,
                            it
                        )
                    }
                )
            },
            label = { PosTransactionsView_eKw1uXw_lambda73_lambda61_lambda60_lambda59_lambda55(filterOrganizationalUnit, translations) },
            trailingIcon = {
                Icon(
                    imageVector = Icons.Outlined.Home,
                    contentDescription = null
                )
            },
            modifier = Modifier.padding(start = 8.dp)
        )
        // The chip counts as selected only when both bounds are set. For example, if the start is
        // set and the end is null, the chip shows as unselected, and a tap opens the date picker
        // rather than clearing the start.
        ElevatedFilterChip(
            selected = filterFinishTimeStart.value != null && filterFinishTimeEnd.value != null,
            onClick = {
                if (filterFinishTimeStart.value != null && filterFinishTimeEnd.value != null) {
                    // Both bounds are reset together, so after a clear neither one remains to
                    // affect the both-non-null check used for selection.
                    filterFinishTimeStart.value = null
                    filterFinishTimeEnd.value = null
                } else datePickerDialogVisible.value = true
            },
            label = {
                PosTransactionsView_eKw1uXw_lambda73_lambda61_lambda60_lambda59_lambda58(
                    filterFinishTimeStart,
                    filterFinishTimeEnd,
                    translations
                )
            },
            trailingIcon = {
                Icon(
                    imageVector = Icons.Outlined.CalendarMonth,
                    contentDescription = null
                )
            },
            modifier = Modifier.padding(start = 8.dp)
        )
    }
