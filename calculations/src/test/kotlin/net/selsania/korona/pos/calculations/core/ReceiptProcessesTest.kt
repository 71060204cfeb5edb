/*
 * Tests the two receipt processes that start from a receipt result. The verification process walks
 * a product's verification requirements one at a time, and the additional info query asks for
 * receipt info types whose trigger matches the receipt. Receipts are built from shared fixtures
 * and turned into results at the fixture time. Each process is moved forward by calls that return
 * a new process value, which the tests then inspect.
 */
package net.selsania.korona.pos.calculations.core

import java.math.BigDecimal
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import net.selsania.korona.pos.calculations.core.Fixtures.bundle
import net.selsania.korona.pos.calculations.core.Fixtures.pos
import net.selsania.korona.pos.calculations.core.Fixtures.product
import net.selsania.korona.pos.calculations.core.Fixtures.time
import net.selsania.korona.pos.calculations.core.masterdata.AdditionalReceiptInfoTypeReference
import net.selsania.korona.pos.calculations.core.masterdata.VerificationRequirementReference
import net.selsania.korona.pos.calculations.core.receipt.SaleBundle
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.QueryProcess
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.createAdditionalReceiptInfoType
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.createTriggerWhen
import net.selsania.korona.pos.calculations.core.receipt.createReceipt
import net.selsania.korona.pos.calculations.core.receipt.toResult
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationAnswer
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationProcess
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationRequirement
import net.selsania.korona.pos.calculations.core.receipt.verification.createVerificationAnswerYes

class ReceiptProcessesTest {
    /**
     * Triggered ON_SALE, so a return leaves it out of the pending list while the deposit question,
     * triggered ALWAYS, stays. Its minimum age of 18 is what requiredMinAge reports.
     */
    private val ofAge = VerificationRequirement.OfAge(
        18, VerificationRequirementReference(UUID(2, 1), "1", "Age"), "Age?", "Too young", VerificationRequirement.Trigger.ON_SALE,
    )
    private val deposit = VerificationRequirement.OfYesNo(
        VerificationRequirementReference(UUID(2, 2), "2", "Deposit"), "Bottle returned?", "No deposit", VerificationRequirement.Trigger.ALWAYS,
    )
    private val wine = product(1, "8.00", verificationRequirements = listOf(ofAge, deposit))

    /**
     * The optional verificationResults put earlier answers onto the receipt; the last check of the
     * first test uses them to show that nothing is asked twice.
     */
    private fun receiptOf(vararg bundles: SaleBundle, verificationResults: List<net.selsania.korona.pos.calculations.core.receipt.verification.VerificationResult> = emptyList()) =
        createReceipt("r", pos, saleBundles = bundles.toList(), verificationResults = verificationResults).toResult(time)

    @Test
    fun `verification asks for the age first and finishes once every requirement is answered`() {
        val started = receiptOf(bundle("b", wine)).startVerificationProcess()
        assertEquals(ofAge, started.current().orElseThrow().requirement())
        assertEquals(18, started.requiredMinAge())

        // 30 is at least 18, so the age requirement passes and current moves on to the deposit
        // question.
        val aged = started.withVerifiedAge(30, time)
        assertEquals(deposit, aged.current().orElseThrow().requirement())
        // mapCurrent applies the yes answer to the current verification, and with both
        // requirements met the state becomes FINISHED.
        val finished = aged.mapCurrent { it.withAnswer(createVerificationAnswerYes(time)) }
        assertEquals(VerificationProcess.State.FINISHED, finished.state())

        // answers stored on the receipt are not asked for again
        assertEquals(VerificationProcess.EMPTY, receiptOf(bundle("b", wine), verificationResults = finished.verificationResults()).startVerificationProcess())
    }

    @Test
    fun `verification fails on a too young customer and skips age checks on returns`() {
        // 16 is below the minimum of 18, so the process fails and reports the requirement's
        // failure text.
        val failed = receiptOf(bundle("b", wine)).startVerificationProcess().withVerifiedAge(16, time)
        assertEquals(VerificationProcess.State.FAILED, failed.state())
        assertEquals(listOf("Too young"), failed.failuresPopupTexts())

        // A quantity of -1 books a return.
        val onReturn = receiptOf(bundle("b", wine, quantity = "-1")).startVerificationProcess()
        assertEquals(listOf<VerificationRequirement<*>>(deposit), onReturn.pendingVerifications().map { it.requirement() })
    }

    @Test
    fun `additional info is queried only above the receipt total limit and keeps given answers`() {
        val invoiceAddress = createAdditionalReceiptInfoType(
            AdditionalReceiptInfoTypeReference(UUID(3, 1), "1", "Invoice address"),
            required = true,
            trigger = createTriggerWhen(receiptTotalLimit = createLimit(min = BigDecimal("100"))),
        )

        // With the fixture's default quantity the receipt total stays under the 100 minimum, so
        // nothing is queried and the process is finished at once.
        val small = receiptOf(bundle("b", wine)).startAdditionalInfoQueryProcessFor(time, listOf(invoiceAddress))
        assertEquals(QueryProcess.State.FINISHED, small.state())

        // Twenty wines at 8.00 make 160, which is above the 100 minimum, so the required invoice
        // address is pending.
        val large = receiptOf(bundle("b", wine, quantity = "20")).startAdditionalInfoQueryProcessFor(time, listOf(invoiceAddress))
        assertEquals(QueryProcess.State.PENDING, large.state())
        // Answers are keyed by the info type's reference, and the stored infos then carry the
        // given text.
        val answered = large.answer(mapOf(invoiceAddress.reference() to "Main St 1"))
        assertEquals(QueryProcess.State.FINISHED, answered.state())
        assertEquals(listOf("Main St 1"), answered.infos().map { it.info() })
    }
}
