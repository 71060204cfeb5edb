/*
 * Holds a sector's active flag, revenue accounts, sales tax items and id, number and name, and
 * converts it to and from the APIv3 sector and into the calculations sector. The companion builds
 * instances from APIv3 data and from references, with SectorDao and fromApiv3 handed to
 * ReferenceConverter. When a reference has to be turned into a sector without APIv3 data,
 * toFallback supplies an inactive placeholder. Sales tax items are converted one by one in every
 * direction.
 */
package net.selsania.korona.pos.next.core.data.models.sector

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.SectorRevenueAccountItem
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.SectorDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.createSector
import net.selsania.korona.pos.calculations.core.receipt.tax.createSalesTaxListItem
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey
import cloud.apiv3.model.Sector as APIv3Sector
import net.selsania.korona.pos.calculations.core.receipt.Sector as CalculationsSector

@Serializable
data class Sector(
    val active: Boolean,
    val revenueAccounts: List<SectorRevenueAccountItem> = emptyList(),
    val salesTaxes: List<SectorSalesTaxItem> = emptyList(),
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel, ToApiv3Convertable<APIv3Sector>, ToCalculationsConvertable<CalculationsSector> {

    /**
     * Delegates to the companion so the field mapping is kept in one place.
     */
    override fun toApiv3(): APIv3Sector = Companion.toApiv3(this)

    /**
     * Items whose salesTax is null or converts to null are dropped, but the index comes from the
     * original list, so items at positions 0 and 2 with 1 missing keep indices 0 and 2.
     */
    override suspend fun toCalculations(posNext: PosNext): CalculationsSector = createSector(
        reference = super.toApiv3Reference(),
        salesTaxes = salesTaxes.mapIndexedNotNull { index, it ->
            it.salesTax
                ?.toCalculations(posNext)
                ?.let { createSalesTaxListItem(index, it) }
        }
    )

    companion object :
        ReferenceConverter<Sector, APIv3Sector>(
            dao = SectorDao,
            apiConverter = { it, database, useFallback -> Sector.fromApiv3(it, database, useFallback) }
        ),
        Apiv3Converter<Sector, APIv3Sector> {
        // Missing values are normalised: a null active becomes false, null lists become empty and
        // a null name or number becomes an empty string; only a missing id fails, with a
        // NextException.
        override fun fromApiv3(input: APIv3Sector, posNext: PosNext, useFallback: Boolean) = Sector(
            active = input.active == true,
            revenueAccounts = input.revenueAccounts ?: emptyList(),
            salesTaxes = input.salesTaxes?.map {
                SectorSalesTaxItem.fromApiv3(it, posNext)
            } ?: emptyList(),
            id = input.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            name = input.name ?: "",
            number = input.number ?: ""
        )

        // Calling this on the result of fromApiv3 yields false and empty lists where the input had
        // nulls.
        override fun toApiv3(input: Sector) = APIv3Sector(
            active = input.active,
            revenueAccounts = input.revenueAccounts,
            salesTaxes = input.salesTaxes.map { it.toApiv3() },
            id = input.id,
            name = input.name,
            number = input.number
        )

        // The fallback has no revenue accounts or taxes, uses the nil UUID when the reference
        // carries no id, and "Deleted" for any missing name or number.
        override fun toFallback(input: ModelReference): Sector = Sector(
            active = false,
            id = input.id ?: UUIDNIL,
            name = input.name ?: "Deleted",
            number = input.number ?: "Deleted"
        )
    }
}
