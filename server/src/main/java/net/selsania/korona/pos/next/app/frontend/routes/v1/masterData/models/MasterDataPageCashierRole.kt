/*
 * Carries one page of CashierRole results with the same paging counters as the cashier page,
 * serialized by kotlinx.serialization under the name MasterDataPageCashierRole.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.CashierRole
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataPageCashierRole")
data class MasterDataPageCashierRole(
    val resultsTotal : Int,
    val resultsPage : Int,
    val pagesTotal : Int,
    val currentPage : Int,
    val results: List<CashierRole>
)
