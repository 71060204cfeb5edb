/*
 * Holds one serializable page of commodity groups together with four integer paging counters.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.CommodityGroup
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName overrides the qualified class name as the serialized type name.
 */
@Serializable
@SerialName("MasterDataPageCommodityGroup")
data class MasterDataPageCommodityGroup(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<CommodityGroup>,
)
