/*
 * Models an organizational unit for the POS core and converts it between the cloud API model and
 * the receipt-calculations model. The companion's fromApiv3 maps an API object and throws
 * NextException when the economic zone, the id, or the price group reference or its id is missing.
 * It also turns the price group reference into a full PriceGroup, taking it from the PriceGroup
 * cache in posNext.objectsToCache or else from the master data database. toApiv3 maps the other
 * way and reduces the price group to a reference, while toCalculations builds the calculations
 * form with createOrganizationalUnit.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.AddressInformation
import cloud.apiv3.model.CompanyIdentification
import cloud.apiv3.model.OpeningHours
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.OrganizationalUnitDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.createOrganizationalUnit
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Serializable data holder whose id goes through UUIDSerializer; economicZone and priceGroup are
 * the only members besides active, id, number and name with no default.
 */
@Serializable
data class OrganizationalUnit(
    val active: Boolean,
    val address: AddressInformation? = null,
    val costCenter: ModelReference? = null,
    val economicZone: ModelReference,
    val ehNumber: Long? = null,
    val identification: CompanyIdentification? = null,
    val openingHours: Set<OpeningHours> = emptySet(),
    val orgFromOrder: Boolean? = null,
    val parentOrganizationalUnit: ModelReference? = null,
    val priceGroup: PriceGroup,
    val alternativePriceGroup: PriceGroup? = null,
    val receiptShareEnabled: Boolean? = null,
    val warehouse: Boolean? = null,
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel,
    ToApiv3Convertable<cloud.apiv3.model.OrganizationalUnit>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.OrganizationalUnit> {

    /**
     * Delegates to the companion so the instance call and the converter call share one mapping.
     */
    override fun toApiv3(): cloud.apiv3.model.OrganizationalUnit = Companion.toApiv3(this)
    /**
     * Converts both price groups with the same PosNext and passes the parent as a list of
     * references.
     */
    override suspend fun toCalculations(posNext: PosNext): net.selsania.korona.pos.calculations.core.receipt.OrganizationalUnit =
        createOrganizationalUnit(
            orgId = this.toApiv3Reference(),
            economicZoneId = this.economicZone.toApiv3Reference(),
            priceGroup = this.priceGroup.toCalculations(posNext),
            alternativePriceGroup = this.alternativePriceGroup?.toCalculations(posNext),
            parentOrganizationalUnits = this.parentOrganizationalUnit?.let {
                // A set parent gives a one-element list, and a null parent gives an empty list.
                listOf(
                    it.toApiv3Reference()
                )
            } ?: emptyList()
        )

    /**
     * The companion is both the ReferenceConverter bound to OrganizationalUnitDao and the
     * Apiv3Converter; its apiConverter lambda passes the useFallback flag on to fromApiv3
     * unchanged.
     */
    companion object : ReferenceConverter<OrganizationalUnit, cloud.apiv3.model.OrganizationalUnit>(
        dao = OrganizationalUnitDao,
        apiConverter = { orgUnit, posNext, useFallback -> OrganizationalUnit.fromApiv3(orgUnit, posNext, useFallback) }
    ),
        Apiv3Converter<OrganizationalUnit, cloud.apiv3.model.OrganizationalUnit> {
        // A null active becomes false, null opening hours become an empty set, and a null number
        // becomes an empty string; optional references go through fromApiv3OrNull, and missing
        // required values throw with MessageKey.GENERAL_ERROR.
        override fun fromApiv3(
            input: cloud.apiv3.model.OrganizationalUnit,
            posNext: PosNext,
            useFallback: Boolean
        ): OrganizationalUnit = OrganizationalUnit(
            active = input.active == true,
            address = input.address,
            costCenter = ModelReference.fromApiv3OrNull(input.costCenter, posNext),
            economicZone = ModelReference.fromApiv3(
                input.economicZone ?: throw NextException(
                    "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                posNext
            ),
            ehNumber = input.ehNumber,
            id = input.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            name = input.name,
            number = input.number ?: "",
            identification = input.identification,
            openingHours = input.openingHours ?: emptySet(),
            orgFromOrder = input.orgFromOrder,
            parentOrganizationalUnit = ModelReference.fromApiv3OrNull(input.parentOrganizationalUnit, posNext),
            priceGroup = run {
                // A missing price group reference fails here, before any cache or database lookup.
                val priceGroupReference = input.priceGroup ?: throw NextException(
                    "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
                // This id is the key for both the cache lookup and the DAO query.
                val priceGroupId = priceGroupReference.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
                // The PriceGroup companion supplies both the DAO used for loading and the
                // apiConverter used below.
                val referenceConverter = PriceGroup.Companion
                val priceGroupDao = referenceConverter.dao
                // Prefer a cached price group; otherwise load it from the master data database and cache it
                val cached = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.PriceGroup::class)) {
                    // The cast yields null if the cached entry is not an API PriceGroup, so the
                    // code then loads from the database.
                    posNext.objectsToCache[cloud.apiv3.model.PriceGroup::class]
                        ?.getOrNull(priceGroupId) as? cloud.apiv3.model.PriceGroup
                } else {
                    // With no cache registered for PriceGroup, every call goes to the database.
                    null
                }
                // Resolution order is cache, then database, then an exception naming the id and
                // the DAO's table.
                val resolved = cached
                    ?: priceGroupDao.getById(priceGroupId, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(cloud.apiv3.model.PriceGroup::class)) {
                            val storedCache = posNext.objectsToCache[cloud.apiv3.model.PriceGroup::class]
                            // A null database result is never cached, so the throw below follows.
                            if (storedCache != null && computed != null) {
                                storedCache.put(priceGroupId, computed)
                            }
                        }
                    }
                    ?: throw NextException(
                        "Entry with $priceGroupId not found in table ${priceGroupDao.tableName}",
                        MessageKey.GENERAL_ERROR
                    )
                // Calls the converter with useFallback set to false instead of passing on the
                // caller's flag.
                referenceConverter.apiConverter(resolved, posNext, false)
            },
            receiptShareEnabled = input.receiptShareEnabled,
            warehouse = input.warehouse
        )

        // Optional references map through toApiv3 only when present, and the full price group is
        // written back as just its reference.
        override fun toApiv3(input: OrganizationalUnit): cloud.apiv3.model.OrganizationalUnit =
            cloud.apiv3.model.OrganizationalUnit(
                active = input.active,
                address = input.address,
                costCenter = input.costCenter?.toApiv3(),
                economicZone = input.economicZone.toApiv3(),
                ehNumber = input.ehNumber,
                id = input.id,
                identification = input.identification,
                name = input.name,
                number = input.number,
                openingHours = input.openingHours,
                orgFromOrder = input.orgFromOrder,
                parentOrganizationalUnit = input.parentOrganizationalUnit?.toApiv3(),
                priceGroup = input.priceGroup.toApiv3Reference(),
                receiptShareEnabled = input.receiptShareEnabled,
                warehouse = input.warehouse
            )

        // Builds an inactive placeholder from a bare reference, with an EMPTY economic zone and a
        // fallback price group. It keeps the reference's id, name and number; for example, a
        // reference with an id but no name or number gets name and number "Deleted", and a
        // reference with no id gets UUIDNIL.
        override fun toFallback(input: cloud.apiv3.model.ModelReference): OrganizationalUnit =
            OrganizationalUnit(
                active = false,
                address = null,
                costCenter = null,
                economicZone = ReferenceConverter.EMPTY,
                ehNumber = null,
                identification = null,
                openingHours = emptySet(),
                orgFromOrder = null,
                parentOrganizationalUnit = null,
                priceGroup = PriceGroup.toFallback(ReferenceConverter.EMPTY.toApiv3()),
                alternativePriceGroup = null,
                receiptShareEnabled = null,
                warehouse = null,
                id = input.id ?: UUIDNIL,
                name = input.name ?: "Deleted",
                number = input.number ?: "Deleted",
            )
    }
}
