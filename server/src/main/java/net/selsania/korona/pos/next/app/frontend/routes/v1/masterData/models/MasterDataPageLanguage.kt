/*
 * Holds one batch of Language records alongside four integer counters, as a data class that
 * kotlinx.serialization can encode.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.Language
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name replaces the default fully qualified class name, so moving the package
 * keeps it.
 */
@Serializable
@SerialName("MasterDataPageLanguage")
data class MasterDataPageLanguage(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<Language>,
)
