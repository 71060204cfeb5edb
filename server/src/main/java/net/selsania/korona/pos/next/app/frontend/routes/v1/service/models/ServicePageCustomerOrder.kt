/*
 * Holds one page of customer order results together with its paging counters, serialized by
 * kotlinx.serialization.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name stays the same even if this class is renamed or moved to another
 * package.
 */
@Serializable
@SerialName("ServicePageCustomerOrder")
data class ServicePageCustomerOrder(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<CustomerOrderResult>
)
