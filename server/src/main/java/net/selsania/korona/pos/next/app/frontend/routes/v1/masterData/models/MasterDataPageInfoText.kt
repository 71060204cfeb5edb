/*
 * Pairs a page of InfoText results with its paging counters, serializable through
 * kotlinx.serialization.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.InfoText
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The descriptor uses the explicit serial name below instead of the fully qualified class name.
 */
@Serializable
@SerialName("MasterDataPageInfoText")
data class MasterDataPageInfoText (

    val resultsTotal: Int,

    val resultsPage: Int,

    val pagesTotal: Int,

    val currentPage: Int,

    val results: List<InfoText>
)
