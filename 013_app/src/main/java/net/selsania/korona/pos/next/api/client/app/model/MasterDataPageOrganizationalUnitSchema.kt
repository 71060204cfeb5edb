package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The serial name drops the "Schema" suffix of the class name. All five paging fields have no
 * default, so decoding fails if any of them is absent.
 */
@SerialName("MasterDataPageOrganizationalUnit")
@Serializable
data class MasterDataPageOrganizationalUnitSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int
) {
    /**
     * Only name is required. Every other property defaults to null, so an absent key decodes as
     * null, but a result without name fails decoding.
     */
    @SerialName("Results")
    @Serializable
    data class Results(
        val active: Boolean? = null,
        val address: Address? = null,
        val alternativePriceGroup: AlternativePriceGroup? = null,
        val bankInformation: BankInformation? = null,
        val costCenter: CostCenter? = null,
        val economicZone: EconomicZone? = null,
        val ehNumber: Long? = null,
        val id: UUID? = null,
        val identification: Identification? = null,
        val name: String,
        val number: String? = null,
        val openingHours: List<OpeningHours>? = null,
        val orgFromOrder: Boolean? = null,
        val parentOrganizationalUnit: ParentOrganizationalUnit? = null,
        val priceGroup: PriceGroup? = null,
        val receiptShareEnabled: Boolean? = null,
        val revision: Long? = null,
        val taxOfficeNumber: String? = null,
        val validAlternativePosProfiles: List<ValidAlternativePosProfiles>? = null,
        val warehouse: Boolean? = null
    )
}
