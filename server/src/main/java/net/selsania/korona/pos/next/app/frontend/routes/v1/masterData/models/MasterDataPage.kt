package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.WithRevision
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A data class that represents a Page.
 *
 * @param resultsTotal the total number of results in the whole page.
 * @param resultsPage the number of results in the current page.
 * @param pagesTotal the total number of pages.
 * @param currentPage the current page.
 * @param results the results of the current page.
 */
@Serializable
@SerialName("MasterDataPage")
data class MasterDataPage<T : WithRevision>(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<T>
)
