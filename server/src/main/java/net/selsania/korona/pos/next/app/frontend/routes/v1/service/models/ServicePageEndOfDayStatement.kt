/*
 * Holds one page of end-of-day statements together with its paging counters, serialized by
 * kotlinx.serialization.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Without this serial name, kotlinx would use the fully qualified class name, which changes when
 * the package does.
 */
@Serializable
@SerialName("ServicePageEndOfDayStatement")
data class ServicePageEndOfDayStatement(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<EndOfDayStatement>
)
