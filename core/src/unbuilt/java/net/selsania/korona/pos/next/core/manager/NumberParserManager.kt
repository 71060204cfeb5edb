/*
 * Turns a string typed at a POS into a NumberAction. It reads every stored number range
 * configuration from the master data database, merges their ranges into one calculations
 * configuration tied to the given POS id, and lets that configuration resolve the input. Lookup
 * callbacks let the resolver map numbers, codes and ids to master data records. If nothing
 * resolves, the result is null.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Account
import cloud.apiv3.model.Cashier
import cloud.apiv3.model.Customer
import cloud.apiv3.model.CustomerGroup
import cloud.apiv3.model.CustomerOrder
import cloud.apiv3.model.DeliveryNote
import cloud.apiv3.model.PosButtonLayout
import cloud.apiv3.model.Promotion
import cloud.apiv3.store.dao.AccountDao
import cloud.apiv3.store.dao.CashierDao
import cloud.apiv3.store.dao.CustomerDao
import cloud.apiv3.store.dao.CustomerGroupDao
import cloud.apiv3.store.dao.CustomerOrderDao
import cloud.apiv3.store.dao.DeliveryNoteDao
import cloud.apiv3.store.dao.PosButtonLayoutDao
import cloud.apiv3.store.dao.ProductDao
import cloud.apiv3.store.dao.PromotionDao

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

import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Stateless apart from the logger, so parse can be called repeatedly. Each call reads the
 * configurations again.
 */
class NumberParserManager(
  posNext: PosNext,
  override val activePosProfileListener: ActivePosProfileListener?
) : PosNextManager(posNext) {
  private val logger: Logger = LoggerFactory.getLogger(NumberParserManager::class.java)

  /**
   * Returns null when resolveAction yields an empty Optional. Only the configuration query runs
   * inside this method's own transaction. The lookup lambdas run only when resolveAction calls
   * them.
   */
  fun parse(posId: UUID, input: String): NumberAction? {
    logger.debug(getCoreLogMessage(posId, "", "number: $input, posId: $posId"))

    // all number range configurations stored in the master data database
    val numberRangeConfigurations = transaction(posNext.masterDataDatabase) {
      // mapNotNull drops every row for which apiConverter returns null. Such a row adds no ranges,
      // and the remaining configurations are still used.
      NumberRangeConfiguration.dao.selectAll().mapNotNull {
        NumberRangeConfiguration.apiConverter(it[NumberRangeConfiguration.dao.document], posNext, false)
      }.toList()
    }

    // The ranges of all configurations are flattened into a single list before conversion, so no
    // configuration is preferred over another here. The second argument is a one-element set
    // holding posId as a string. Products are looked up by code or number, while the other
    // references use a number or id. The login code lambda goes through the master-data
    // CashierDao's getFirstForPin, not the cloud.apiv3 CashierDao, and gives back only the
    // cashier's number. The customer order and delivery note lambdas also return just the found
    // record's number rather than a reference, so a miss yields null.
    return createNumberRangesConfiguration(
      numberRangeConfigurations
        .flatMap { it.numberRanges }
        .map { it.toCalculations() },
      setOf(posId.toString())
    )
      .resolveAction(
        input,
        createNumberActionContext(
          productByNumber = { numberOrCode ->
            findModelReferenceByCodeOrNumber(
              dao = ProductDao,
              numberOrCode = numberOrCode,
              posNext = posNext
            )?.toApiv3Reference()

          },
          accountByNumber = { number ->
            posNext.findModelReference<Account>(
              dao = AccountDao,
              number = number
            )?.toApiv3Reference()
          },
          posButtonLayoutByNumber = { number ->
            posNext.findModelReference<PosButtonLayout>(
              dao = PosButtonLayoutDao,
              number = number
            )?.toApiv3Reference()
          },
          promotionById = { id ->
            posNext.findModelReference<Promotion>(
              dao = PromotionDao,
              id = id
            )?.toApiv3Reference()
          },
          cashierByNumber = { number ->
            posNext.findModelReference<Cashier>(
              dao = CashierDao,
              number = number
            )?.toApiv3Reference()
          },
          customerGroupByNumber = { number ->
            posNext.findModelReference<CustomerGroup>(
              dao = CustomerGroupDao,
              number = number
            )?.toApiv3Reference()
          },
          customerByNumber = { number ->
            posNext.findModelReference<Customer>(
              dao = CustomerDao,
              number = number
            )?.toApiv3Reference()
          },
          getCashierNumberByLoginCode = { loginCode ->
            net.selsania.korona.pos.next.core.data.store.dao.masterdata.CashierDao.getFirstForPin(
              loginCode,
              posNext.masterDataDatabase
            )?.number
          },
          customerOrderNumberByNumber = { number ->
            posNext.findModelReference<CustomerOrder>(
              dao = CustomerOrderDao,
              number = number
            )?.number
          },
          deliveryNoteNumberByNumber = { number ->
            posNext.findModelReference<DeliveryNote>(
              dao = DeliveryNoteDao,
              number = number
            )?.number
          }
        )
      )
      .getOrNull()
  }
}
