/*
 * Decides which cashier verifications a sales transaction still needs, and records the cashier's
 * answers to them. checkPreviousVerifications collects the requirement ids of failed verifications
 * on the transaction, loads those requirement documents from the master data database, and rejects
 * a new requirement equal to one of them. sanitizeVerifications drops new requirements that are
 * already satisfied. validateVerifications applies the answers to the transaction and passes the
 * result to the TransactionManager, which updates the locked transaction and the database.
 */
package net.selsania.korona.pos.next.core.manager

import java.time.OffsetDateTime

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationResult
import net.selsania.korona.pos.next.core.data.models.cashier.VerificationAnswer
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey

import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class VerificationManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
) : PosNextManager(posNext) {
    private val logger: Logger = LoggerFactory.getLogger(VerificationManager::class.java)

    fun checkPreviousVerifications(
        salesTransaction: SalesTransaction,
        newVerification: CashierVerificationRequirement,
    ): Result<CashierVerificationRequirement> {
        val unsuccessfulVerificationIds = salesTransaction.cashierVerifications
            .filter { it.failed == true }
            .mapNotNull { it.requirement?.id }
        // Load the requirement documents of the failed verifications from the master data database
        val referenceConverter = CashierVerificationRequirement
        // With no failed ids, the database transaction is skipped and nothing can match.
        val unsuccessfulVerifications = if (unsuccessfulVerificationIds.isEmpty())
            emptyList()
        else
            transaction(posNext.masterDataDatabase) {
                referenceConverter.dao.selectAll()
                    .where { referenceConverter.dao.id inList unsuccessfulVerificationIds.filterNotNull() }
                    .mapNotNull { it[referenceConverter.dao.document] }
                    .map { referenceConverter.apiConverter(it, posNext, false) }
            }

        // Matching uses the equality of CashierVerificationRequirement. A match is returned as a
        // failed Result carrying VERIFICATION_FAILED, not thrown.
        return if (unsuccessfulVerifications.contains(newVerification))
            Result.failure(NextException(MessageKey.VERIFICATION_FAILED))
        else
            Result.success(newVerification)
    }

    fun sanitizeVerifications(
        salesTransaction: SalesTransaction,
        newVerifications: List<CashierVerificationRequirement>,
    ): List<CashierVerificationRequirement> {
        val currentlyOpenVerifications = salesTransaction.openVerifications
        val currentlySuccessfulVerifications = salesTransaction.cashierVerifications.filter { it.failed == false }
        val currentlySuccessfulAgeVerifications =
            currentlySuccessfulVerifications.filter { it.type == CashierVerificationResult.Type.AGE && it.failed == false }
        // This is the earliest birth date among successful age checks. With none, the current time
        // is used, which lies after the required birth date for any non-negative age, so every age
        // requirement is kept.
        val maxSuccessfulAgeDate = currentlySuccessfulAgeVerifications.mapNotNull { it.dateOfBirth }.minOrNull()
            ?: OffsetDateTime.now()

        // A requirement survives only if both parts hold. An age requirement must not be covered
        // by a stored birth date: a birth date 30 years back against an 18-year minimum is before
        // the cutoff, so isAfter is false and it is dropped. Any requirement must also be still
        // open or have an id that has not yet passed.
        return newVerifications.filter {
            (if (it.type == CashierVerificationRequirement.Type.AGE)
                maxSuccessfulAgeDate.isAfter(
                    calcRequiredBirthDate(
                        it.requiredAge ?: throw NextException(
                            "No value was present for type ${Int::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        ),
                        OffsetDateTime.now()
                    )
                )
            else
                true
                    ) && (currentlyOpenVerifications.contains(it) || !currentlySuccessfulVerifications.mapNotNull { cv -> cv.requirement?.id }
                .contains(it.id))
        }
    }

    fun validateVerifications(
        answers: List<VerificationAnswer>,
        salesTransaction: SalesTransaction,
    ): Result<SalesTransaction> {
        // Logs each answer as text, tagged with the POS id and transaction number.
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, *answers.map { it.toString() }
            .toTypedArray()))
        val result = salesTransaction.validateVerifications(posNext, answers)
        // The TransactionManager is resolved through Koin with this POS's qualifier on every call.
        // Exceptions propagate, so the returned Result is always a success.
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(result)

        return Result.success(result)
    }

    /**
     * Returns midnight of the same calendar day minAge years before date, keeping date's offset. A
     * birth date after this instant is too young.
     */
    private fun calcRequiredBirthDate(minAge: Int, date: OffsetDateTime): OffsetDateTime {
        val minDateOfBirth = date.minusYears(minAge.toLong()).toLocalDate().atStartOfDay()
        return minDateOfBirth.atOffset(date.offset)
    }
}
