package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * A payload without "results" fails to decode because the list has no default, while an empty
 * array gives an empty list. The class serial name labels the descriptor only, so JSON keys still
 * come from the property names.
 */
@SerialName("MasterDataPageOrganizationalUnit")
@Serializable
data class MasterDataPageOrganizationalUnitSchema(
    val results: List<Results>
) {
    /**
     * Only "name" has no default, so an entry lacking it fails to decode. Every other key may be
     * absent and then reads as null.
     */
    @SerialName("Results")
    @Serializable
    data class Results(
        @SerialName("active")
        val active: Boolean? = null,
        @SerialName("address")
        val address: Address? = null,
        @SerialName("alternativePriceGroup")
        val alternativePriceGroup: AlternativePriceGroup? = null,
        @SerialName("bankInformation")
        val bankInformation: BankInformation? = null,
        @SerialName("costCenter")
        val costCenter: CostCenter? = null,
        @SerialName("economicZone")
        val economicZone: EconomicZone? = null,
        @SerialName("ehNumber")
        val ehNumber: Long? = null,
        @SerialName("id")
        @Serializable(with = Serializer.Default::class)
        val id: UUID? = null,
        @SerialName("identification")
        val identification: Identification? = null,
        @SerialName("name")
        val name: String,
        @SerialName("number")
        val number: String? = null,
        @SerialName("openingHours")
        val openingHours: List<OpeningHours>? = null,
        @SerialName("orgFromOrder")
        val orgFromOrder: Boolean? = null,
        @SerialName("parentOrganizationalUnit")
        val parentOrganizationalUnit: ParentOrganizationalUnit? = null,
        @SerialName("priceGroup")
        val priceGroup: PriceGroup? = null,
        @SerialName("receiptShareEnabled")
        val receiptShareEnabled: Boolean? = null,
        @SerialName("revision")
        val revision: Long? = null,
        @SerialName("taxOfficeNumber")
        val taxOfficeNumber: String? = null,
        @SerialName("validAlternativePosProfiles")
        val validAlternativePosProfiles: List<ValidAlternativePosProfiles>? = null,
        @SerialName("warehouse")
        val warehouse: Boolean? = null
    )
}
