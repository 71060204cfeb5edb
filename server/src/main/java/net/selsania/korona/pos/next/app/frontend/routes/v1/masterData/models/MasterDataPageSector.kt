/*
 * Wraps one page of Sector results together with the same four integer paging counts.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Sector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name keeps the serialized type name stable if this class is renamed or
 * moved.
 */
@Serializable
@SerialName("MasterDataPageSector")
data class MasterDataPageSector(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Sector>
)
