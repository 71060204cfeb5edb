/*
 * Models a voucher configuration and converts it between three forms: the apiv3 model, a
 * calculations VoucherDefinition, and new Voucher instances built from it. Incoming apiv3 data
 * enters through the companion, either from fromApiv3 or from the ReferenceConverter lambda, which
 * forwards to fromApiv3. Nested models are converted by their own converters. The sector is looked
 * up in the shared posNext.objectsToCache before the master data database is queried, and a
 * database hit is written back to that cache. The nested Type enum maps one-to-one onto the apiv3
 * TypeEnum in both directions.
 */
package net.selsania.korona.pos.next.core.data.models.voucher

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.VoucherConfigurationDao

import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.calculations.apiv3.receipt.createVoucherDefinition
import net.selsania.korona.pos.calculations.core.receipt.VoucherDefinition
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.sector.Sector
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.plus
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Only account, creditAmount, discount, followUpProducts, productionType, revenueAccount, sector
 * and validityPeriod may be null. Every other field must be supplied when constructing the class.
 */
@Serializable
data class VoucherConfiguration(val account: ModelReference? = null, val active: Boolean, @Serializable(with = BigDecimalSerializer::class) val creditAmount: BigDecimal? = null, val discount: VoucherConfigurationDiscountCalculation? = null, val followUpProducts: VoucherConfigurationFollowUpProducts? = null, val productionType: ModelReference? = null, val requiresSerialNumber: Boolean, val revenueAccount: ModelReference? = null, val revision: Long, val sector: Sector? = null, val singleUse: Boolean, val strictValidity: Boolean, val type: Type, val validityPeriod: TimePeriod? = null, @Serializable(with = UUIDSerializer::class) override val id: UUID, override val number: String, override val name: String) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.VoucherConfiguration>, ToCalculationsConvertable<VoucherDefinition> {

    /**
     * Delegates to the companion so that both conversion directions live in one place.
     */
    override fun toApiv3() = VoucherConfiguration.toApiv3(this)

    /**
     * A null sector yields a null sector argument. The sector's calculations form is only built
     * when a sector exists.
     */
    override suspend fun toCalculations(posNext: PosNext): VoucherDefinition = createVoucherDefinition(toApiv3Reference(), sector?.toCalculations(posNext))

    /**
     * Creates a new voucher with a random UUID, a 0L argument and an empty number when none is
     * given. The creation time comes from truncateForStudio. Expiry is a second
     * OffsetDateTime.now() plus validityPeriod, or null without a period, so the creation time and
     * the expiry base can differ slightly.
     */
    fun toVoucher(number: String? = null, customer: ModelReference? = null): Voucher = Voucher(true, null, OffsetDateTime.now().truncateForStudio(), customer, null, 0L, validityPeriod?.let { OffsetDateTime.now() + it }, this, UUID.randomUUID(), number ?: "")

    /**
     * The lambda lets reference resolution reuse fromApiv3, passing the database and fallback flag
     * through unchanged.
     */
    companion object : ReferenceConverter<VoucherConfiguration, cloud.apiv3.model.VoucherConfiguration>(VoucherConfigurationDao, { it, database, useFallback ->
        VoucherConfiguration.fromApiv3(it, database, useFallback)
    }), Apiv3Converter<VoucherConfiguration, cloud.apiv3.model.VoucherConfiguration> {
    // Only an explicit true makes active true. Missing requiresSerialNumber, singleUse and
    // strictValidity become false, and missing name or number becomes "". A missing id, revision,
    // type or sector id throws NextException with GENERAL_ERROR.
    override fun fromApiv3(input: cloud.apiv3.model.VoucherConfiguration, posNext: PosNext, useFallback: Boolean): VoucherConfiguration = VoucherConfiguration(account = input.account?.let { ModelReference.fromApiv3(it, posNext) }, active = input.active == true, creditAmount = input.creditAmount, discount = input.discount?.let { VoucherConfigurationDiscountCalculation.fromApiv3(it, posNext) }, followUpProducts = input.followUpProducts?.let { VoucherConfigurationFollowUpProducts.fromApiv3(it, posNext) }, id = input.id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR), name = input.name ?: "", number = input.number ?: "", productionType = input.productionType?.let { ModelReference.fromApiv3(it, posNext) }, requiresSerialNumber = input.requiresSerialNumber ?: false, revenueAccount = input.revenueAccount?.let { ModelReference.fromApiv3(it, posNext) }, revision = input.revision ?: throw NextException("No value was present for type ${Long::class.simpleName}.", MessageKey.GENERAL_ERROR), sector = input.sector?.let { apiSector ->
            val sectorId = apiSector.id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
            // The sector DAO is used for the database lookup and for the table name in the
            // not-found message.
            val dao = Sector.dao
            // The apiv3 Sector class is the key under which sectors sit in objectsToCache.
            val sectorClass = cloud.apiv3.model.Sector::class
            // a cached sector is used before it is resolved from the master data database
            val cached = if (posNext.objectsToCache.containsKey(sectorClass)) posNext.objectsToCache[sectorClass]?.getOrNull(sectorId) as? cloud.apiv3.model.Sector else null
            // On a cache miss the sector is read by id from the master data database. If the read
            // returns null, NextException names the id and the table.
            val resolved = cached ?: dao.getById(sectorId, posNext.masterDataDatabase).also { computed ->
                if (posNext.objectsToCache.containsKey(sectorClass)) {
                    // The cache is only written when an entry for the sector class is registered.
                    // Without one, every conversion queries the database again.
                    val storedCache = posNext.objectsToCache[sectorClass]
                    if (storedCache != null && computed != null) {
                        // Null results are never stored, so a missing sector is looked up again on
                        // the next call.
                        storedCache.put(sectorId, computed)
                    }
                }
            } ?: throw NextException("Entry with $sectorId not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
            // Always passes false for useFallback, whatever the caller's flag.
            Sector.apiConverter(resolved, posNext, false)
        }, singleUse = input.singleUse ?: false, strictValidity = input.strictValidity ?: false, type = Type.fromApiv3(input.type ?: throw NextException("No value was present for type ${EnumWrapper::class.simpleName}.", MessageKey.GENERAL_ERROR), posNext), validityPeriod = input.validityPeriod?.let { TimePeriod.fromApiv3(it, posNext) })

    // Only the sector's reference form is written, not the full sector. Every other field is
    // copied as is or through its own toApiv3.
    override fun toApiv3(input: VoucherConfiguration): cloud.apiv3.model.VoucherConfiguration = with(input) { cloud.apiv3.model.VoucherConfiguration(account = account?.toApiv3(), active = active, creditAmount = creditAmount, discount = discount?.toApiv3(), followUpProducts = followUpProducts?.toApiv3(), id = id, name = name, number = number, productionType = productionType?.toApiv3(), requiresSerialNumber = requiresSerialNumber, revenueAccount = revenueAccount?.toApiv3(), revision = revision, sector = sector?.toApiv3Reference(), singleUse = singleUse, strictValidity = strictValidity, type = type.toApiv3(), validityPeriod = validityPeriod?.toApiv3()) }

    // Builds an inactive placeholder for a reference that cannot be resolved. The id falls back to
    // UUIDNIL, name and number fall back to "Deleted", the type is VALUE and the revision is 0L.
    override fun toFallback(input: cloud.apiv3.model.ModelReference): VoucherConfiguration = VoucherConfiguration(type = Type.VALUE, id = input.id ?: UUIDNIL, name = input.name ?: "Deleted", number = input.number ?: "Deleted", active = false, requiresSerialNumber = false, revision = 0L, singleUse = false, strictValidity = false)
    }

    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.VoucherConfiguration.TypeEnum> {
        DEPOSIT,
        GOODS,
        VALUE;
        override fun toApiv3() = toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.VoucherConfiguration.TypeEnum>() {
            // The when has no else branch, so it must cover every TypeEnum constant to compile.
            override fun fromApiv3(input: cloud.apiv3.model.VoucherConfiguration.TypeEnum, posNext: PosNext, useFallback: Boolean): Type = when(input) {
                cloud.apiv3.model.VoucherConfiguration.TypeEnum.DEPOSIT -> DEPOSIT
                cloud.apiv3.model.VoucherConfiguration.TypeEnum.GOODS -> GOODS
                cloud.apiv3.model.VoucherConfiguration.TypeEnum.VALUE -> VALUE
            }
            override fun toApiv3(input: Type) = when(input) {
                DEPOSIT -> cloud.apiv3.model.VoucherConfiguration.TypeEnum.DEPOSIT
                GOODS -> cloud.apiv3.model.VoucherConfiguration.TypeEnum.GOODS
                VALUE -> cloud.apiv3.model.VoucherConfiguration.TypeEnum.VALUE
            }
            // Wraps the mapped constant with its name, a one-element array holding it and the
            // TypeEnum class. For example, GOODS becomes EnumWrapper("GOODS", [GOODS],
            // TypeEnum::class).
            override fun toApiv3Enum(input: Type): EnumWrapper<cloud.apiv3.model.VoucherConfiguration.TypeEnum> {
                val apiType = toApiv3(input)
                return EnumWrapper(apiType.name, arrayOf(apiType), cloud.apiv3.model.VoucherConfiguration.TypeEnum::class)
            }
        }
    }
}
