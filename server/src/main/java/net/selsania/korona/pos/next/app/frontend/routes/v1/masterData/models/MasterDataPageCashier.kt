/*
 * Carries one page of Cashier results with its paging counters, serialized by
 * kotlinx.serialization under the name MasterDataPageCashier.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Cashier
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataPageCashier")
data class MasterDataPageCashier(
    val resultsTotal : Int,
    val resultsPage : Int,
    val pagesTotal : Int,
    val currentPage : Int,
    val results: List<Cashier>
)
