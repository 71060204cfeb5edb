/*
 * One page of Image results plus its paging counters, as a kotlinx-serializable data class.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName replaces the default fully qualified class name in the serial descriptor.
 */
@Serializable
@SerialName("MasterDataPageImage")
data class MasterDataPageImage (

    val resultsTotal: Int,

    val resultsPage: Int,

    val pagesTotal: Int,

    val currentPage: Int,

    val results: List<Image>
)
