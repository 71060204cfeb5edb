/*
 * Serializable generic holder for one page of results together with the counters that place it
 * within the full result set.
 */
package net.selsania.korona.pos.next.core.data.store.dao.models

import kotlinx.serialization.Serializable

@Serializable
data class Page<T>(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<T>
)
