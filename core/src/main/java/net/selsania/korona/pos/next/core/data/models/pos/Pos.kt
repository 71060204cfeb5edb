/*
 * Holds one point-of-sale record and converts it between the cloud API model, a placeholder built
 * from a bare reference, and the calculations model. Reading from the API coerces absent flags to
 * false and absent collections to empty. It also loads the default customer group and
 * organizational unit in full, from a shared object cache or else the master-data database. Any
 * missing required field raises a NextException. Writing back sends those two objects as
 * references only and adds an external-receipt flag derived from the type. The nested enums map
 * constant-for-constant in both directions and wrap single values in an EnumWrapper for the API
 * side.
 */
package net.selsania.korona.pos.next.core.data.models.pos

import cloud.apiv3.model.DeviceConfigurationVariableValue
import cloud.apiv3.model.DeviceInformation
import cloud.apiv3.model.FiscalUnitPreConfiguration
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.PosDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.createPos
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

/**
 * Model for [cloud.apiv3.model.Pos]
 */
@Serializable
data class Pos(
    val active: Boolean,
    val containerMode: Boolean = false,
    val containerModeSelection: ContainerModeSelection = ContainerModeSelection.OFF,
    val contraAccount: ModelReference? = null,
    val coupled: Boolean = false,
    val coupledClientSystemInformation: Map<String, String> = emptyMap(),
    val couplingId: String? = null,
    val customerDisplayConfiguration: ModelReference? = null,
    val defaultCustomerGroup: CustomerGroup,
    val defaultPaymentMethod: ModelReference,
    val deviceConfigurationVariableValues: Set<DeviceConfigurationVariableValue> = emptySet(),
    val deviceInformation: DeviceInformation? = null,
    val entryGate: ModelReference? = null,
    val fiscalServiceType: FiscalServiceType? = null,
    val fiscalUnit: ModelReference? = null,
    val fiscalUnitPreConfiguration: FiscalUnitPreConfiguration? = null,
    val language: ModelReference? = null,
    val lastReceiptNumber: String? = null,
    val lastZCount: Long = 0,
    val layoutConfiguration: ModelReference? = null,
    val organizationalUnit: OrganizationalUnit,
    val posProfile: ModelReference? = null,
    val printFooterLines: Map<String, String> = emptyMap(),
    val printHeaderLines: Map<String, String> = emptyMap(),
    val receiptInfoTexts: List<ModelReference> = emptyList(),
    val receiptNumberPrefix: String? = null,
    val revenueAccount: ModelReference? = null,
    val revision: Long,
    val scoConfiguration: ModelReference? = null,
    val tableOverview: ModelReference? = null,
    val tipAccount: ModelReference? = null,
    val type: Type,
    val useAlternativeSector: Boolean = false,
    val warehouse: ModelReference? = null,
    @Serializable(UUIDSerializer::class) override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.Pos>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Pos> {

    // Delegates to the companion converter, so the API object carries an externalReceipt flag that
    // is computed from type rather than stored in this class.
    override fun toApiv3() = Companion.toApiv3(this)

    /**
     * @see cloud.apiv3.model.Pos.ContainerSelectionEnum
     */
    enum class ContainerModeSelection : ToApiv3EnumConvertable<cloud.apiv3.model.Pos.ContainerSelectionEnum> {
        // Constants pair by name with the API container-selection enum; OFF is also what fromApiv3
        // falls back to when the API field is null.
        OFF,
        ON,
        BY_USER;

        // Returns the wrapped form produced by the companion's toApiv3Enum, not the bare API
        // constant.
        override fun toApiv3() = Companion.toApiv3Enum(this)

        companion object :
            Apiv3EnumConverter<ContainerModeSelection, cloud.apiv3.model.Pos.ContainerSelectionEnum>() {
            // Exhaustive when used as an expression with no else branch, so a constant added to
            // either enum must get a branch here and in toApiv3; posNext and useFallback are not
            // read by this mapping.
            override fun fromApiv3(
                input: cloud.apiv3.model.Pos.ContainerSelectionEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): ContainerModeSelection = when (input) {
                cloud.apiv3.model.Pos.ContainerSelectionEnum.OFF -> ContainerModeSelection.OFF
                cloud.apiv3.model.Pos.ContainerSelectionEnum.ON -> ContainerModeSelection.ON
                cloud.apiv3.model.Pos.ContainerSelectionEnum.BY_USER -> ContainerModeSelection.BY_USER
            }

            override fun toApiv3(input: ContainerModeSelection): cloud.apiv3.model.Pos.ContainerSelectionEnum =
                when (input) {
                    ContainerModeSelection.OFF -> cloud.apiv3.model.Pos.ContainerSelectionEnum.OFF
                    ContainerModeSelection.ON -> cloud.apiv3.model.Pos.ContainerSelectionEnum.ON
                    ContainerModeSelection.BY_USER -> cloud.apiv3.model.Pos.ContainerSelectionEnum.BY_USER
                }

            // Wraps one converted value as name, a one-element array and the enum class; for
            // example BY_USER becomes EnumWrapper("BY_USER", [BY_USER],
            // ContainerSelectionEnum::class).
            override fun toApiv3Enum(input: ContainerModeSelection): EnumWrapper<cloud.apiv3.model.Pos.ContainerSelectionEnum> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.Pos.ContainerSelectionEnum::class)
            }
        }
    }

    /**
     * @see cloud.apiv3.model.Pos.FiscalServiceTypeEnum
     */
    enum class FiscalServiceType :
        ToApiv3EnumConvertable<cloud.apiv3.model.Pos.FiscalServiceTypeEnum> {
        /**
         * Each constant pairs by identical name with the API fiscal-service enum. The Pos field
         * holding it is nullable, so an absent API value stays null rather than becoming NONE.
         */
        DE_TSE_FISKALY,
        DE_TSE_SWISSBIT,
        EFSTA,
        RETAILFORCE,
        NONE;

        /**
         * Produces the EnumWrapper through the companion rather than the raw API constant, so
         * callers get the same wrapped shape as the other enums in this class.
         */
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.Pos.FiscalServiceTypeEnum> =
            Companion.toApiv3Enum(this)

        companion object :
            Apiv3EnumConverter<FiscalServiceType, cloud.apiv3.model.Pos.FiscalServiceTypeEnum>() {
            // One branch per API constant and no else, so the mapping must be kept in step with
            // the API enum; posNext and useFallback go unused.
            override fun fromApiv3(
                input: cloud.apiv3.model.Pos.FiscalServiceTypeEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): FiscalServiceType = when (input) {
                cloud.apiv3.model.Pos.FiscalServiceTypeEnum.DE_TSE_FISKALY -> FiscalServiceType.DE_TSE_FISKALY
                cloud.apiv3.model.Pos.FiscalServiceTypeEnum.DE_TSE_SWISSBIT -> FiscalServiceType.DE_TSE_SWISSBIT
                cloud.apiv3.model.Pos.FiscalServiceTypeEnum.EFSTA -> FiscalServiceType.EFSTA
                cloud.apiv3.model.Pos.FiscalServiceTypeEnum.RETAILFORCE -> FiscalServiceType.RETAILFORCE
                cloud.apiv3.model.Pos.FiscalServiceTypeEnum.NONE -> FiscalServiceType.NONE
            }

            // Inverse of fromApiv3; a round trip through both methods returns the starting
            // constant for every value.
            override fun toApiv3(input: FiscalServiceType): cloud.apiv3.model.Pos.FiscalServiceTypeEnum =
                when (input) {
                    FiscalServiceType.DE_TSE_FISKALY -> cloud.apiv3.model.Pos.FiscalServiceTypeEnum.DE_TSE_FISKALY
                    FiscalServiceType.DE_TSE_SWISSBIT -> cloud.apiv3.model.Pos.FiscalServiceTypeEnum.DE_TSE_SWISSBIT
                    FiscalServiceType.EFSTA -> cloud.apiv3.model.Pos.FiscalServiceTypeEnum.EFSTA
                    FiscalServiceType.RETAILFORCE -> cloud.apiv3.model.Pos.FiscalServiceTypeEnum.RETAILFORCE
                    FiscalServiceType.NONE -> cloud.apiv3.model.Pos.FiscalServiceTypeEnum.NONE
                }

            // Same one-element wrapping as for container selection, e.g. EFSTA becomes
            // EnumWrapper("EFSTA", [EFSTA], FiscalServiceTypeEnum::class).
            override fun toApiv3Enum(input: FiscalServiceType): EnumWrapper<cloud.apiv3.model.Pos.FiscalServiceTypeEnum> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.Pos.FiscalServiceTypeEnum::class)
            }
        }
    }

    /**
     * @see cloud.apiv3.model.Pos.TypeEnum
     */
    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.Pos.TypeEnum>,
        ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Pos.Type> {
        /**
         * Constants pair by name with both the API type enum and the calculations Pos.Type. The
         * choice also drives the externalReceipt flag written in the companion's toApiv3.
         */
        STANDARD,
        EXTERNAL,
        EXTERNAL_WEBSHOP,
        TEMPORARY,
        INVOICING,
        EXPRESS,
        SCO,
        WEBSHOP,
        MISC,
        KORONA_POS_NEXT;

        /**
         * Wrapped form for the API object's type field, built by the companion's toApiv3Enum.
         */
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.Pos.TypeEnum> = Companion.toApiv3Enum(
            this
        )

        /**
         * Maps each constant to the calculations constant of the same name. posNext is not read
         * here, and the when has no else, so a new constant needs a branch.
         */
        override suspend fun toCalculations(posNext: PosNext): net.selsania.korona.pos.calculations.core.receipt.Pos.Type =
            when (this) {
                STANDARD -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.STANDARD
                EXTERNAL -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.EXTERNAL
                EXTERNAL_WEBSHOP -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.EXTERNAL_WEBSHOP
                TEMPORARY -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.TEMPORARY
                INVOICING -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.INVOICING
                EXPRESS -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.EXPRESS
                SCO -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.SCO
                WEBSHOP -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.WEBSHOP
                MISC -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.MISC
                KORONA_POS_NEXT -> net.selsania.korona.pos.calculations.core.receipt.Pos.Type.KORONA_POS_NEXT
            }

        /**
         * Converts between this enum and the API type enum; used by Pos.fromApiv3, where a null
         * API type is rejected before this is reached.
         */
        companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.Pos.TypeEnum>() {
            override fun fromApiv3(
                input: cloud.apiv3.model.Pos.TypeEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): Type = when (input) {
                cloud.apiv3.model.Pos.TypeEnum.STANDARD -> Type.STANDARD
                cloud.apiv3.model.Pos.TypeEnum.EXTERNAL -> Type.EXTERNAL
                cloud.apiv3.model.Pos.TypeEnum.EXTERNAL_WEBSHOP -> Type.EXTERNAL_WEBSHOP
                cloud.apiv3.model.Pos.TypeEnum.TEMPORARY -> Type.TEMPORARY
                cloud.apiv3.model.Pos.TypeEnum.INVOICING -> Type.INVOICING
                cloud.apiv3.model.Pos.TypeEnum.EXPRESS -> Type.EXPRESS
                cloud.apiv3.model.Pos.TypeEnum.SCO -> Type.SCO
                cloud.apiv3.model.Pos.TypeEnum.WEBSHOP -> Type.WEBSHOP
                cloud.apiv3.model.Pos.TypeEnum.MISC -> Type.MISC
                cloud.apiv3.model.Pos.TypeEnum.KORONA_POS_NEXT -> Type.KORONA_POS_NEXT
            }

            /**
             * Name-for-name inverse of fromApiv3 covering all ten constants.
             */
            override fun toApiv3(input: Type): cloud.apiv3.model.Pos.TypeEnum = when (input) {
                Type.STANDARD -> cloud.apiv3.model.Pos.TypeEnum.STANDARD
                Type.EXTERNAL -> cloud.apiv3.model.Pos.TypeEnum.EXTERNAL
                Type.EXTERNAL_WEBSHOP -> cloud.apiv3.model.Pos.TypeEnum.EXTERNAL_WEBSHOP
                Type.TEMPORARY -> cloud.apiv3.model.Pos.TypeEnum.TEMPORARY
                Type.INVOICING -> cloud.apiv3.model.Pos.TypeEnum.INVOICING
                Type.EXPRESS -> cloud.apiv3.model.Pos.TypeEnum.EXPRESS
                Type.SCO -> cloud.apiv3.model.Pos.TypeEnum.SCO
                Type.WEBSHOP -> cloud.apiv3.model.Pos.TypeEnum.WEBSHOP
                Type.MISC -> cloud.apiv3.model.Pos.TypeEnum.MISC
                Type.KORONA_POS_NEXT -> cloud.apiv3.model.Pos.TypeEnum.KORONA_POS_NEXT
            }

            /**
             * Wraps the single converted constant with its name and enum class, the form the API
             * Pos constructor receives for type.
             */
            override fun toApiv3Enum(input: Type): EnumWrapper<cloud.apiv3.model.Pos.TypeEnum> {
                val value = toApiv3(input)

                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.Pos.TypeEnum::class)
            }
        }
    }

    // The ReferenceConverter base receives PosDao and a lambda that forwards to fromApiv3, which
    // ties reference lookups to this converter. The Apiv3Converter interface supplies the full
    // conversions in both directions.
    companion object :
        ReferenceConverter<Pos, cloud.apiv3.model.Pos>(
            PosDao,
            { it, database, useFallback -> Pos.fromApiv3(it, database, useFallback) }
        ),
        Apiv3Converter<Pos, cloud.apiv3.model.Pos> {
        // Optional fields use ?.let so null stays null, and Boolean fields use == true so null
        // reads as false. Required fields (customer group id, payment method, organizational unit
        // and its id, revision, type, id, name, number) throw NextException with GENERAL_ERROR
        // instead. The exception message names only the expected type, not the field. The
        // useFallback argument is not passed on to any nested conversion.
        override fun fromApiv3(
            input: cloud.apiv3.model.Pos,
            posNext: PosNext,
            useFallback: Boolean
        ) = Pos(
            active = input.active == true,
            containerMode = input.containerMode == true,
            containerModeSelection = input.containerSelection?.let { ContainerModeSelection.fromApiv3(it, posNext) } ?: ContainerModeSelection.OFF,
            contraAccount = input.contraAccount?.let { ModelReference.fromApiv3(it, posNext) },
            coupled = input.coupled == true,
            coupledClientSystemInformation = input.coupledClientSystemInformation ?: emptyMap(),
            couplingId = input.couplingId,
            customerDisplayConfiguration = input.customerDisplayConfiguration?.let { ModelReference.fromApiv3(it, posNext) },
            defaultCustomerGroup = run {
                // A missing reference and a reference without an id are both caught by the one ?.
                // chain and give the same UUID message.
                val id = input.defaultCustomerGroup?.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
                // The DAO supplies both the master-data lookup and the table name used in the
                // not-found message.
                val dao = CustomerGroup.dao
                // cached entry first, otherwise it is loaded from the master data and put into the cache
                val cache = posNext.objectsToCache[cloud.apiv3.model.CustomerGroup::class]
                // Lookup order: a cache hit of the right class is used as is. A missing cache,
                // missing entry or wrong class falls through to the DAO. A DAO hit is put into the
                // cache if one exists, and a DAO miss throws. For example, an empty cache with the
                // row present in master data returns that row and leaves it cached for the next
                // Pos conversion.
                val entry = cache?.getOrNull(id) as? cloud.apiv3.model.CustomerGroup
                    ?: dao.getById(id, posNext.masterDataDatabase)?.also { cache?.put(id, it) }
                    ?: throw NextException(
                        "Entry with $id not found in table ${dao.tableName}",
                        MessageKey.GENERAL_ERROR
                    )
                // Converts the loaded API entry into the full CustomerGroup model with fallback
                // off, whatever useFallback this method was called with.
                CustomerGroup.apiConverter.invoke(entry, posNext, false)
            },
            defaultPaymentMethod = ModelReference.fromApiv3(input.defaultPaymentMethod ?: throw NextException(
                "No value was present for type ${ModelReference::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ), posNext),
            deviceConfigurationVariableValues = input.deviceConfigurationVariableValues ?: emptySet(),
            deviceInformation = input.deviceInformation,
            entryGate = input.entryGate?.let { ModelReference.fromApiv3(it, posNext) },
            fiscalServiceType = input.fiscalServiceType?.let { FiscalServiceType.fromApiv3(it, posNext) },
            fiscalUnit = input.fiscalUnit?.let { ModelReference.fromApiv3(it, posNext) },
            fiscalUnitPreConfiguration = input.fiscalUnitPreConfiguration,
            language = input.language?.let { ModelReference.fromApiv3(it, posNext) },
            lastReceiptNumber = input.lastReceiptNumber,
            lastZCount = input.lastZCount ?: 0,
            layoutConfiguration = input.layoutConfiguration?.let { ModelReference.fromApiv3(it, posNext) },
            organizationalUnit = run {
                // Two checks in sequence: the organizational unit reference must be present, and
                // then its id must be present. Each throws its own message, the first naming
                // ModelReference and the second UUID.
                val id = (input.organizationalUnit ?: throw NextException(
                    "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )).id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
                // Same cache-then-master-data sequence as for the customer group, keyed on the
                // OrganizationalUnit API class in objectsToCache.
                val dao = OrganizationalUnit.dao
                // cached entry first, otherwise it is loaded from the master data and put into the cache
                val cache = posNext.objectsToCache[cloud.apiv3.model.OrganizationalUnit::class]
                val entry = cache?.getOrNull(id) as? cloud.apiv3.model.OrganizationalUnit
                    ?: dao.getById(id, posNext.masterDataDatabase)?.also { cache?.put(id, it) }
                    ?: throw NextException(
                        "Entry with $id not found in table ${dao.tableName}",
                        MessageKey.GENERAL_ERROR
                    )
                // Builds the full OrganizationalUnit model with fallback disabled, matching the
                // customer-group path.
                OrganizationalUnit.apiConverter.invoke(entry, posNext, false)
            },
            posProfile = input.posProfile?.let { ModelReference.fromApiv3(it, posNext) },
            printFooterLines = input.printFooterLines ?: emptyMap(),
            printHeaderLines = input.printHeaderLines ?: emptyMap(),
            receiptInfoTexts = input.receiptInfoTexts?.map { ModelReference.fromApiv3(it, posNext) }?.toList() ?: emptyList(),
            receiptNumberPrefix = input.receiptNumberPrefix,
            revenueAccount = input.revenueAccount?.let { ModelReference.fromApiv3(it, posNext) },
            revision = input.revision ?: throw NextException(
                "No value was present for type ${Long::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            scoConfiguration = input.scoConfiguration?.let { ModelReference.fromApiv3(it, posNext) },
            tableOverview = input.tableOverview?.let { ModelReference.fromApiv3(it, posNext) },
            tipAccount = input.tipAccount?.let { ModelReference.fromApiv3(it, posNext) },
            type = input.type?.let { Type.fromApiv3(it, posNext) } ?: throw NextException(
                "No value was present for type ${EnumWrapper::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            useAlternativeSector = input.useAlternativeSector == true,
            warehouse = input.warehouse?.let { ModelReference.fromApiv3(it, posNext) },
            id = input.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            name = input.name ?: throw NextException(
                "No value was present for type ${String::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            number = input.number ?: throw NextException(
                "No value was present for type ${String::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
        )

        // Nested models are written back as references only (toApiv3Reference for customer group
        // and organizational unit) or via their own toApiv3. externalReceipt is true only for
        // EXTERNAL and EXTERNAL_WEBSHOP, so WEBSHOP gives false. Maps and sets are passed through
        // as the same instances held by this Pos.
        override fun toApiv3(input: Pos) = cloud.apiv3.model.Pos(
            active = input.active,
            containerMode = input.containerMode,
            containerSelection = input.containerModeSelection.toApiv3(),
            contraAccount = input.contraAccount?.toApiv3(),
            coupled = input.coupled,
            coupledClientSystemInformation = input.coupledClientSystemInformation,
            couplingId = input.couplingId,
            customerDisplayConfiguration = input.customerDisplayConfiguration?.toApiv3(),
            defaultCustomerGroup = input.defaultCustomerGroup.toApiv3Reference(),
            defaultPaymentMethod = input.defaultPaymentMethod.toApiv3(),
            deviceConfigurationVariableValues = input.deviceConfigurationVariableValues,
            deviceInformation = input.deviceInformation,
            entryGate = input.entryGate?.toApiv3(),
            externalReceipt = input.type == Type.EXTERNAL || input.type == Type.EXTERNAL_WEBSHOP,
            fiscalServiceType = input.fiscalServiceType?.toApiv3(),
            fiscalUnit = input.fiscalUnit?.toApiv3(),
            fiscalUnitPreConfiguration = input.fiscalUnitPreConfiguration,
            id = input.id,
            language = input.language?.toApiv3(),
            lastReceiptNumber = input.lastReceiptNumber,
            lastZCount = input.lastZCount,
            layoutConfiguration = input.layoutConfiguration?.toApiv3(),
            name = input.name,
            number = input.number,
            organizationalUnit = input.organizationalUnit.toApiv3Reference(),
            posProfile = input.posProfile?.toApiv3(),
            printFooterLines = input.printFooterLines,
            printHeaderLines = input.printHeaderLines,
            receiptInfoTexts = input.receiptInfoTexts.map { it.toApiv3() },
            receiptNumberPrefix = input.receiptNumberPrefix,
            revenueAccount = input.revenueAccount?.toApiv3(),
            revision = input.revision,
            scoConfiguration = input.scoConfiguration?.toApiv3(),
            tableOverview = input.tableOverview?.toApiv3(),
            tipAccount = input.tipAccount?.toApiv3(),
            type = input.type.toApiv3(),
            useAlternativeSector = input.useAlternativeSector,
            warehouse = input.warehouse?.toApiv3(),
        )

        // Builds an inactive placeholder from a bare reference. Id falls back to UUIDNIL and name
        // and number to "Deleted", revision is 0 and type is KORONA_POS_NEXT. Customer group and
        // organizational unit are their own fallbacks built from ReferenceConverter.EMPTY, which
        // also serves as the payment method.
        override fun toFallback(input: cloud.apiv3.model.ModelReference) = Pos(
            active = false,
            id = input.id ?: UUIDNIL,
            name = input.name ?: "Deleted",
            number = input.number ?: "Deleted",
            defaultCustomerGroup = CustomerGroup.toFallback(ReferenceConverter.EMPTY.toApiv3()),
            defaultPaymentMethod = ReferenceConverter.EMPTY,
            organizationalUnit = OrganizationalUnit.toFallback(ReferenceConverter.EMPTY.toApiv3()),
            revision = 0,
            type = Type.KORONA_POS_NEXT
        )
    }

    // Builds the calculations Pos by converting the organizational unit, customer group and type
    // and by passing this Pos as an API reference. Info texts come from the CalculationsManager
    // that Koin resolves under posNext.qualifier, so that qualifier must be registered when this
    // runs.
    override suspend fun toCalculations(posNext: PosNext): net.selsania.korona.pos.calculations.core.receipt.Pos {
        return createPos(
            id = this.toApiv3Reference(),
            organizationalUnit = this.organizationalUnit.toCalculations(posNext),
            defaultCustomerGroup = this.defaultCustomerGroup.toCalculations(posNext),
            type = this.type.toCalculations(posNext),
            infoTexts = KoinJavaComponent.inject<CalculationsManager>(
                CalculationsManager::class.java, posNext.qualifier
            ).value.calculationsInfoTextCache.run {
                // Only info texts found in the manager's cache are kept; with three receipt info
                // text references of which one is not cached, the calculations Pos receives two.
                receiptInfoTexts.mapNotNull { ref -> getOrNull(ref.id) }
            }
        )
    }
}
