/*
 * Selects the rows of referenceConverter.dao whose id is in ids, turns each stored document into
 * an API model, and returns the list typed as CashierVerificationRequirement. It runs inside a
 * transaction opened by the caller, and VerifyProductIdsPredicate supplies the row filter.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.selectAll

class VerifyProductFromReferenceIds(
    private val referenceConverter: ReferenceConverter,
    private val ids: List<Any?>,
    private val thisFromReferenceIds: PosNext
) : (Transaction) -> List<CashierVerificationRequirement> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(transaction: Transaction): List<CashierVerificationRequirement> {
        // Rows whose document column is null are dropped by mapNotNull; thisFromReferenceIds and
        // the false flag are passed to apiConverter as they are.
        return referenceConverter.dao.selectAll()
            .where(VerifyProductIdsPredicate(referenceConverter, ids))
            .mapNotNull { it[referenceConverter.dao.document] }
            .map { referenceConverter.apiConverter(it, thisFromReferenceIds, false) as IdModel } as List<CashierVerificationRequirement>
    }
}
