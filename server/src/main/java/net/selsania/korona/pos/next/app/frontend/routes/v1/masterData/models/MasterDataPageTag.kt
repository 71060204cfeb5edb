/*
 * Holds one page of Tag results plus the total and current paging counts, serialized with kotlinx
 * under the serial name MasterDataPageTag.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Tag
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataPageTag")
data class MasterDataPageTag(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Tag>
)
