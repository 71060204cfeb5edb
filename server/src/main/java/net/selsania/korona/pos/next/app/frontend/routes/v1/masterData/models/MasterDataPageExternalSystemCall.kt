/*
 * Serializable page of ExternalSystemCall results, with four Int counters describing the paging
 * alongside the list.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.ExternalSystemCall
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName keeps the polymorphic type name stable even if the package changes.
 */
@Serializable
@SerialName("MasterDataPageExternalSystemCall")
data class MasterDataPageExternalSystemCall(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<ExternalSystemCall>
)
