/*
 * Wraps a voucher transaction so it can be passed wherever a ProducerContext is expected.
 */
package net.selsania.korona.pos.next.core.data.models

import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction

data class VoucherTransactionContext(
    val voucherTransaction: VoucherTransaction
) : ProducerContext
