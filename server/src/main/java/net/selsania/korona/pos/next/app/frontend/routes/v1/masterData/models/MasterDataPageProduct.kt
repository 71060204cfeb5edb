/*
 * Bundles one page of Product records with four integer paging counters.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Product
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName keeps the serialized type name fixed across renames.
 */
@Serializable
@SerialName("MasterDataPageProduct")
data class MasterDataPageProduct(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Product>
)
