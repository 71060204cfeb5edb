/*
 * Turns a raw number string typed at a POS into a NumberAction by matching it against the
 * configured number ranges. parse collects every NumberRangeConfiguration from posNext, converts
 * their ranges to the calculations model and builds a range configuration scoped to the given POS
 * id. That configuration resolves the input and calls back into the private find lookups. Those
 * lookups map a number, code, id or login code to a ModelReference or a plain number string
 * through the DAOs. Apart from the logger, nothing is kept between calls.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.NumberRange
import cloud.apiv3.store.dao.AccountDao
import cloud.apiv3.store.dao.CustomerDao
import cloud.apiv3.store.dao.CustomerGroupDao
import cloud.apiv3.store.dao.CustomerOrderDao
import cloud.apiv3.store.dao.DeliveryNoteDao
import cloud.apiv3.store.dao.PosButtonLayoutDao
import cloud.apiv3.store.dao.ProductDao
import cloud.apiv3.store.dao.PromotionDao
import cloud.apiv3.store.dao.CashierDao
import net.selsania.korona.pos.next.core.data.store.dao.masterData.CashierDao as MasterDataCashierDao

import java.util.UUID

import kotlin.jvm.optionals.getOrNull

import net.selsania.korona.pos.calculations.apiv3.number.createNumberActionContext
import net.selsania.korona.pos.calculations.apiv3.number.toCalculations
import net.selsania.korona.pos.calculations.core.number.NumberAction
import net.selsania.korona.pos.calculations.core.number.createNumberRangesConfiguration
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.numberRange.NumberRangeConfiguration
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.extensions.findModelReference
import net.selsania.korona.pos.next.core.utils.extensions.findModelReferenceByCodeOrNumber
import net.selsania.korona.pos.next.core.data.models.base.getAll

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Parses number inputs.
 */
class NumberParserManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?
) : PosNextManager(posNext) {
    private val logger: Logger = LoggerFactory.getLogger(NumberParserManager::class.java)

    /**
     * Resolves [input] to a [NumberAction] using the number ranges configured for [posId].
     */
    fun parse(
        posId: UUID,
        input: String
    ): NumberAction? {
        logger.debug(getCoreLogMessage(posId, "", "number: $input, posId: $posId"))

        // Ranges from all stored configurations are merged into one flat list, so a configuration
        // with no ranges adds nothing, and each range is converted with toCalculations.
        val numberRanges = posNext.getAll(NumberRangeConfiguration)
            .flatMap { it.numberRanges.map(NumberRange::toCalculations) }

        // The POS id is handed over as a string in a single-element set. The lookups are passed as
        // function references, so the configuration decides which of them, if any, to call. An
        // empty Optional becomes null.
        return createNumberRangesConfiguration(numberRanges, setOf(posId.toString())).resolveAction(
            input,
            createNumberActionContext(
                productByNumberOrCode = ::findProductReference,
                accountByNumber = ::findAccountReference,
                buttonLayoutByNumber = ::findPosButtonLayoutReference,
                promotionById = ::findPromotionReference,
                cashierByNumber = ::findCashierReference,
                customerGroupByNumber = ::findCustomerGroupReference,
                customerByNumber = ::findCustomerReference,
                cashierByLoginCode = ::findCashierNumberByLoginCode,
                customerOrderByNumber = ::findCustomerOrderNumber,
                deliveryNoteByNumber = ::findDeliveryNoteNumber
            )
        ).getOrNull()
    }

    /**
     * Only products match on either code or number. A miss yields null, and a hit is converted to
     * an apiv3 ModelReference.
     */
    private fun findProductReference(numberOrCode: String): ModelReference? {
        val domain = ProductDao.findModelReferenceByCodeOrNumber(numberOrCode, posNext)
        return domain?.toApiv3Reference()
    }

    /**
     * Accounts, button layouts, cashiers, customer groups and customers share this pattern: find
     * by number in the named DAO, then convert to an apiv3 reference.
     */
    private fun findAccountReference(number: String): ModelReference? {
        return posNext.findModelReference(dao = AccountDao, number = number)?.toApiv3Reference()
    }

    private fun findPosButtonLayoutReference(number: String): ModelReference? {
        return posNext.findModelReference(dao = PosButtonLayoutDao, number = number)?.toApiv3Reference()
    }

    /**
     * Promotions are resolved by UUID rather than by number.
     */
    private fun findPromotionReference(id: UUID): ModelReference? {
        return posNext.findModelReference(dao = PromotionDao, id = id)?.toApiv3Reference()
    }

    private fun findCashierReference(number: String): ModelReference? {
        return posNext.findModelReference(dao = CashierDao, number = number)?.toApiv3Reference()
    }

    private fun findCustomerGroupReference(number: String): ModelReference? {
        return posNext.findModelReference(dao = CustomerGroupDao, number = number)?.toApiv3Reference()
    }

    private fun findCustomerReference(number: String): ModelReference? {
        return posNext.findModelReference(dao = CustomerDao, number = number)?.toApiv3Reference()
    }

    /**
     * Takes the first cashier matching the login code from the master-data database and returns
     * only its number, not a reference.
     */
    private fun findCashierNumberByLoginCode(loginCode: String): String? {
        val domain = MasterDataCashierDao.getFirstForPin(loginCode, posNext.masterDataDatabase)
        return domain?.number
    }

    /**
     * Customer orders and delivery notes are found by number, and the result is just the stored
     * number string, or null when none matches.
     */
    private fun findCustomerOrderNumber(number: String): String? {
        return posNext.findModelReference(dao = CustomerOrderDao, number = number)?.number
    }

    private fun findDeliveryNoteNumber(number: String): String? {
        return posNext.findModelReference(dao = DeliveryNoteDao, number = number)?.number
    }
}
