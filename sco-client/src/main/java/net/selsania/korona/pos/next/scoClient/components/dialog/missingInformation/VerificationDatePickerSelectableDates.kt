/*
 * Restricts a Material 3 date picker to moments up to now, so future dates cannot be picked.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import androidx.compose.material3.SelectableDates

class VerificationDatePickerSelectableDates : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean {
        return utcTimeMillis <= System.currentTimeMillis()
    }
}
