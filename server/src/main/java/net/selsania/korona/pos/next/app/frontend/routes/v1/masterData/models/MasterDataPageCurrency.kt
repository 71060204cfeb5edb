/*
 * Holds one serializable page of currencies, with the same paging counters as the commodity group
 * page.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Currency
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under this short name instead of the package path.
 */
@Serializable
@SerialName("MasterDataPageCurrency")
data class MasterDataPageCurrency(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Currency>,
)
