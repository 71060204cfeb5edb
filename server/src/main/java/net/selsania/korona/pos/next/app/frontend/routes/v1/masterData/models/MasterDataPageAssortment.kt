/*
 * Has the same paging shape as the account page, but its results list holds Assortment entries
 * instead.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Assortment
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit SerialName keeps the encoded type name stable even if the Kotlin class is renamed.
 */
@Serializable
@SerialName("MasterDataPageAssortment")
data class MasterDataPageAssortment(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Assortment>
)
