/*
 * Describes one page of sector master data as kotlinx.serialization types, so a JSON response
 * decodes into MasterDataPageSectorSchema with each sector as a Results entry holding nested
 * revenue account and sales tax lists. The page counters have no defaults, so a response missing
 * any of them fails to decode. Every field below them defaults to null and may be absent.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The SerialName values fix the JSON keys, so renaming a Kotlin property leaves the wire format
 * unchanged.
 */
@Serializable
@SerialName(value = "MasterDataPageSector")
data class MasterDataPageSectorSchema(

    @SerialName(value = "currentPage")
    val currentPage: Int,

    @SerialName(value = "pagesTotal")
    val pagesTotal: Int,

    @SerialName(value = "results")
    val results: List<Results>,

    @SerialName(value = "resultsPage")
    val resultsPage: Int,

    @SerialName(value = "resultsTotal")
    val resultsTotal: Int

) {

/**
 * A null list means the key was absent or null, which differs from an empty list.
 */
@Serializable
@SerialName(value = "Results")
data class Results(

    @SerialName(value = "active")
    val active: Boolean? = null,

    @SerialName(value = "id")
    val id: UUID? = null,

    @SerialName(value = "name")
    val name: String? = null,

    @SerialName(value = "number")
    val number: String? = null,

    @SerialName(value = "revenueAccounts")
    val revenueAccounts: List<RevenueAccounts>? = null,

    @SerialName(value = "revision")
    val revision: Long? = null,

    @SerialName(value = "salesTaxes")
    val salesTaxes: List<SalesTaxes>? = null

) {

@Serializable
@SerialName(value = "RevenueAccounts")
data class RevenueAccounts(
    @SerialName(value = "economicZone")
    val economicZone: EconomicZone? = null,
    @SerialName(value = "revenueAccount")
    val revenueAccount: RevenueAccount? = null
) {

    @Serializable
    @SerialName(value = "EconomicZone")
    data class EconomicZone(

        @SerialName(value = "id")
        val id: UUID? = null,

        @SerialName(value = "name")
        val name: String? = null,

        @SerialName(value = "number")
        val number: String? = null

    )


    @Serializable
    @SerialName(value = "RevenueAccount")
    data class RevenueAccount(

        @SerialName(value = "id")
        val id: UUID? = null,

        @SerialName(value = "name")
        val name: String? = null,

        @SerialName(value = "number")
        val number: String? = null

    )


}


/**
 * The index is kept as sent; nothing here checks its order or uniqueness.
 */
@Serializable
@SerialName(value = "SalesTaxes")
data class SalesTaxes(

    @SerialName(value = "index")
    val index: Int? = null,

    @SerialName(value = "salesTax")
    val salesTax: SalesTax? = null

) {

    @Serializable
    @SerialName(value = "SalesTax")
    data class SalesTax(

        @SerialName(value = "id")
        val id: UUID? = null,

        @SerialName(value = "name")
        val name: String? = null,

        @SerialName(value = "number")
        val number: String? = null

    )


}


}


}
