/*
 * Maps a TSE transaction to QR code text: a finished transaction yields its QR code data as a
 * string, while an open one maps to an empty string.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import net.selsania.korona.pos.fiskus.de.tse.service.workflow.FinishedTransaction
import net.selsania.korona.pos.fiskus.de.tse.service.workflow.OpenTransaction
import net.selsania.korona.pos.fiskus.de.tse.service.workflow.Transaction

class QrCodeTypeMapping : Transaction.TypeMapping<String> {
    override fun mapOpenTransaction(openTransaction: OpenTransaction): String {
        return ""
    }

    override fun mapFinishedTransaction(finishedTransaction: FinishedTransaction): String {
        return finishedTransaction.toQrCodeData().toString()
    }
}
