package net.selsania.korona.pos.fiskus.de.tse.service

import java.math.BigDecimal
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import net.selsania.korona.pos.fiskus.de.dsfinvk.BonTyp
import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.KassenbelegV1Data
import net.selsania.korona.pos.fiskus.de.tse.service.workflow.FinishedTransaction
import net.selsania.korona.pos.fiskus.de.tse.service.workflow.Transaction

/** A receipt of 11.90 paid in cash. */
val RECEIPT: KassenbelegV1Data = KassenbelegV1Data.of(
    BonTyp.BELEG,
    listOf(KassenbelegV1Data.bruttoAllgemein(BigDecimal("11.90"))),
    listOf(KassenbelegV1Data.bar(BigDecimal("11.90"), CurrencyCode.EUR)))

/**
 * Runs one receipt through the till's transaction workflow: start, update with the open receipt,
 * finish with the paid one. Each step must succeed.
 */
fun signReceipt(tse: TseService, authentication: AuthenticationData, client: ClientReference): FinishedTransaction {
    val source = TseService.Source { tse }
    val open = Transaction.start(authentication, client, source)
    assertFalse(open.isFailed, open.toString())
    val updated = open.update(authentication, client, KassenbelegV1Data.zeroOf(BonTyp.BELEG), source)
    assertFalse(updated.isFailed, updated.toString())
    val finished = updated.finish(authentication, client, RECEIPT, source)
    assertFalse(finished.isFailed, finished.toString())
    assertEquals(RECEIPT, finished.processData())
    return finished
}
