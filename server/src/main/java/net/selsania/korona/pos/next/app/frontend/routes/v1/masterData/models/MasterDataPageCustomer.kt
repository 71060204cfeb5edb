/*
 * Holds one page of Customer results with integer paging fields, encodable through
 * kotlinx.serialization.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Customer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name stays fixed even if the class is renamed or moved.
 */
@Serializable
@SerialName("MasterDataPageCustomer")
data class MasterDataPageCustomer(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Customer>,
)
