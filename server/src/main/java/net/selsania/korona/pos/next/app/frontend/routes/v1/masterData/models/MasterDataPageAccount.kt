/*
 * Holds one page of Account results together with paging counters, as a kotlinx-serializable
 * value.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Account
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the serialized type name, so moving this class to another package does not
 * change the encoded name.
 */
@Serializable
@SerialName("MasterDataPageAccount")
data class MasterDataPageAccount(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Account>
)
