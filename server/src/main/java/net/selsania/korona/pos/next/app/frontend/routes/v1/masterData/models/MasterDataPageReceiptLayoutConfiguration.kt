/*
 * Bundles one page of ReceiptLayoutConfiguration records with four integer paging counters.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.ReceiptLayoutConfiguration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A serial name distinct from the product page's keeps the two distinguishable in serialized form.
 */
@Serializable
@SerialName("MasterDataPageReceiptLayoutConfiguration")
data class MasterDataPageReceiptLayoutConfiguration(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<ReceiptLayoutConfiguration>
)
