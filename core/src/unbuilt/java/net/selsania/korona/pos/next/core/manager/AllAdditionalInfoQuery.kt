/*
 * Reads every row of the converter's dao table and turns each stored document into an
 * AdditionalInfoType. Rows the converter maps to null are dropped.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfoType
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.selectAll

private class AllAdditionalInfoQuery(
    private val referenceConverter: ReferenceConverter<*, *>,
    private val posNext: PosNext,
) {

    operator fun invoke(transaction: Transaction): List<AdditionalInfoType> = referenceConverter
        .dao
        .selectAll()
        .mapNotNull {
            // Iterating selectAll executes the query, so this must run inside the Exposed
            // transaction the caller provides; results keep the query's row order.
            referenceConverter.apiConverter(it[referenceConverter.dao.document], posNext, false)
        }
        .toList()

}
