/*
 * Holds one batch of OrganizationalUnit records alongside four integer counters, with the same
 * fields as MasterDataPageLanguage.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.OrganizationalUnit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name stays distinct from the Language variant, so the two classes keep separate
 * serial names.
 */
@Serializable
@SerialName("MasterDataPageOrganizationalUnit")
data class MasterDataPageOrganizationalUnit(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<OrganizationalUnit>,
)
