/*
 * Wraps one page of SalesTax results together with four integer paging counts.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.SalesTax
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name keeps the serialized type name stable if this class is renamed or
 * moved.
 */
@Serializable
@SerialName("MasterDataPageSalesTax")
data class MasterDataPageSalesTax(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<SalesTax>
)
