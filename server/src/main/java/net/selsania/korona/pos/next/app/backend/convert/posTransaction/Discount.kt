/*
 * Maps a core Discount onto the PosTransaction.Discount message used in transactions.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * Positional arguments must match the constructor order; a null promotion stays null, otherwise
 * its id, name and number form an Identifier.
 */
fun Discount.toPosTransactionDiscount(): PosTransaction.Discount = PosTransaction.Discount(
    label,
    promotion?.let { Identifier(it.id.toKotlinUUID(), it.name, it.number) },
    receiptDiscount,
    value.toKotlinBigDecimal(),
    level
)
