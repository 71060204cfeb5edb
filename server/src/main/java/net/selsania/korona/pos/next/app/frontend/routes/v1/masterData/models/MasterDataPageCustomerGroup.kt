/*
 * Pairs a page of CustomerGroup results with integer paging fields as a kotlinx-serializable
 * value.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.CustomerGroup
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This serial name differs from the customer page's, so serialization can tell the two types
 * apart.
 */
@Serializable
@SerialName("MasterDataPageCustomerGroup")
data class MasterDataPageCustomerGroup(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<CustomerGroup>,
)
