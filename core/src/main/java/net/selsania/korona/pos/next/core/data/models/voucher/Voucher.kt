/*
 * Models a stored voucher, converts it to and from its apiv3 form, and turns it into a booking
 * record. Converting from apiv3 checks the required fields and resolves the configuration
 * reference, first from `posNext.objectsToCache` and then from the master data database, storing
 * database hits back in the cache. `toVoucherTransaction` resolves a production type the same way
 * to fill the producers of a new `VoucherTransaction`. The companion object carries all conversion
 * logic, so the instance methods delegate to it.
 */
package net.selsania.korona.pos.next.core.data.models.voucher

import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.ProductionTypeDao
import cloud.apiv3.store.dao.VoucherDao

import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.updateExternalProducerState
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.isNegative
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Holds the full voucher configuration, while the apiv3 form keeps only a reference to it, so
 * building a `Voucher` needs that reference resolved.
 */
@Serializable
data class Voucher(val active: Boolean,
                   @Serializable(with = BigDecimalSerializer::class)
                   val amount: BigDecimal?,
                   @Serializable(with = OffsetDateTimeSerializer::class)
                   val createdOn: OffsetDateTime?,
                   val customer: ModelReference?,
                   val locked: Boolean?,
                   val revision: Long,
                   @Serializable(with = OffsetDateTimeSerializer::class)
                   val validTo: OffsetDateTime?,
                   val voucherConfiguration: VoucherConfiguration,
                   @Serializable(with = UUIDSerializer::class)
                   override val id: UUID,
                   override val number: String): IdNumberModel, ToApiv3Convertable<cloud.apiv3.model.Voucher> {

    /**
     * Delegates to the companion so that instance and static conversion share one mapping.
     */
    override fun toApiv3(): cloud.apiv3.model.Voucher = Companion.toApiv3(this)
    /**
     * The name comes from the configuration, not from the voucher number, and also becomes the
     * transaction comment below.
     */
    override fun withName(): String = voucherConfiguration.name

    /**
     * Builds a new transaction without saving it. A negative amount, such as -10.00, gives DEBIT;
     * any other amount, such as 10.00, gives CREDIT.
     */
    fun toVoucherTransaction(posNext: PosNext,
                             amount: BigDecimal,
                             cashier: ModelReference? = null,
                             deliveryNote: ModelReference? = null,
                             invoice: ModelReference? = null,
                             externalReferences: Map<String, String> = mapOf(),
                             pos: ModelReference? = null,
                             salesTransactionNumber: String? = null): VoucherTransaction {
        // Truncated with the same helper that `toApiv3` applies to `validTo`.
        val now = OffsetDateTime.now().truncateForStudio()
        val activity = withName()

        // The chain yields an empty producer list when the configuration has no production type or
        // id, when `whenContains` yields null, or when neither the cache nor the database has the
        // entry. Only database hits are cached, so each miss queries the database again. If the
        // cache has no map for `ProductionType`, the `?.` calls skip both the read and the write.
        val producer = voucherConfiguration.productionType?.id?.let { id ->
            posNext.whenContains(ProductionType::class) {
                // Look up the cache first, otherwise load from the master data database and cache the result
                (posNext.objectsToCache[ProductionType::class]?.getOrNull(id) as? ProductionType)
                    ?: ProductionTypeDao.getById(id, posNext.masterDataDatabase)?.also { computed ->
                        posNext.objectsToCache[ProductionType::class]?.put(id, computed)
                    }
            }
        }?.let { producer -> Producer.fromApiv3(producer, posNext, true).updateExternalProducerState(Producer.ProducerState.INIT) } ?: listOf()

        // Every call makes a new transaction with a random id, revision 0 and an empty TotalPrice.
        return VoucherTransaction(
            active = true,
            amount = amount,
            bookingTime = now,
            cashier = cashier,
            comment = activity,
            deliveryNote = deliveryNote,
            externalReferences = externalReferences,
            invoice = invoice,
            pointOfSale = pos,
            total = TotalPrice(),
            producers = producer,
            receiptNumber = salesTransactionNumber,
            revision = 0,
            type = if (amount.isNegative()) VoucherTransaction.Type.DEBIT else VoucherTransaction.Type.CREDIT,
            voided = false,
            voucher = this,
            id = UUID.randomUUID())
    }

    /**
     * Serves as a `ReferenceConverter` backed by `VoucherDao`, whose lambda routes resolved
     * records through `fromApiv3`, and also as the plain apiv3 converter.
     */
    companion object: ReferenceConverter<Voucher, cloud.apiv3.model.Voucher>(VoucherDao,
                                                                             { it, database, useFallback -> Voucher.fromApiv3(it, database, useFallback) }),
                       Apiv3Converter<Voucher, cloud.apiv3.model.Voucher> {

        // A missing `revision`, configuration reference, configuration id or `id` throws
        // `NextException`. A missing `active` becomes false, and a missing `number` becomes an
        // empty string. Arguments are evaluated in order, so a missing revision fails before any
        // configuration lookup runs.
        override fun fromApiv3(input: cloud.apiv3.model.Voucher, posNext: PosNext, useFallback: Boolean): Voucher =
            Voucher(input.active ?: false,
                    input.amount,
                    input.createdOn,
                    input.customer?.let { ModelReference.fromApiv3(it, posNext) },
                    input.locked,
                    input.revision ?: throw NextException("No value was present for type ${Long::class.simpleName}.", MessageKey.GENERAL_ERROR),
                    input.validTo,
                    run {
                        // A voucher without a configuration cannot be built, so a null reference
                        // throws here.
                        val reference = input.voucherConfiguration
                            ?: throw NextException("No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.", MessageKey.GENERAL_ERROR)
                        // Without an id the reference cannot be looked up in the cache or the
                        // database.
                        val referenceId = reference.id
                            ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
                        // The DAO supplies both the database lookup and the table name used in the
                        // not-found error.
                        val dao = VoucherConfiguration.dao
                        // Look up the cache first, otherwise load from the master data database and cache the result
                        val resolved = (posNext.objectsToCache[cloud.apiv3.model.VoucherConfiguration::class]?.getOrNull(referenceId) as? cloud.apiv3.model.VoucherConfiguration)
                            ?: dao.getById(referenceId, posNext.masterDataDatabase)?.also { computed ->
                                posNext.objectsToCache[cloud.apiv3.model.VoucherConfiguration::class]?.put(referenceId, computed)
                            }
                            ?: throw NextException("Entry with $referenceId not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
                        // Always converts with `useFallback` set to false, whatever value the
                        // caller passed. The configuration entry was just loaded, so no fallback
                        // is needed.
                        VoucherConfiguration.apiConverter(resolved, posNext, false)
                    },
                    input.id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR),
                    input.number ?: "")

        // Only `validTo` is truncated; `createdOn` is passed through unchanged. The configuration
        // is reduced to a reference, mirroring how `fromApiv3` reads it.
        override fun toApiv3(input: Voucher): cloud.apiv3.model.Voucher =
            cloud.apiv3.model.Voucher(active = input.active,
                                      amount = input.amount,
                                      createdOn = input.createdOn,
                                      customer = input.customer?.toApiv3(),
                                      id = input.id,
                                      locked = input.locked,
                                      number = input.number,
                                      revision = input.revision,
                                      validTo = input.validTo?.truncateForStudio(),
                                      voucherConfiguration = input.voucherConfiguration.toApiv3Reference())

        // Builds an inactive placeholder when a referenced voucher cannot be resolved. It keeps
        // the reference's id and number where present and otherwise uses `UUIDNIL` and "Deleted".
        // Its configuration is itself a fallback built from `ReferenceConverter.EMPTY`.
        override fun toFallback(input: cloud.apiv3.model.ModelReference): Voucher =
            Voucher(active = false,
                    amount = null,
                    createdOn = null,
                    customer = null,
                    locked = null,
                    revision = 0,
                    validTo = null,
                    voucherConfiguration = VoucherConfiguration.toFallback(ReferenceConverter.EMPTY.toApiv3()),
                    id = input.id ?: UUIDNIL,
                    number = input.number ?: "Deleted")
    }
}
