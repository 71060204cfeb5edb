/*
 * Holds one page of PosTransaction results along with the counters needed to page through the full
 * result set.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * The serial name and schema id are fixed strings, so renaming the class leaves the serialized
 * type name unchanged.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
@JsonSchema.Definition(id = "ServicePagePosTransaction")
data class ServicePagePosTransaction(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<PosTransaction>
)
