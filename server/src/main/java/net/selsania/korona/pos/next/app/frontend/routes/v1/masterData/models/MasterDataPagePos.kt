/*
 * Same paging shape as the payment-method page, but the results list holds Pos entries.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Pos
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A serial name distinct from the payment-method page keeps the two page types apart when
 * serialized.
 */
@Serializable
@SerialName("MasterDataPagePos")
data class MasterDataPagePos(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Pos>
)
