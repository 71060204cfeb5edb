/*
 * Carries one page of cashier verification requirements plus its paging counters, for
 * serialization with kotlinx.serialization.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.CashierVerificationRequirement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the serial name, so moving or renaming the class leaves it unchanged.
 */
@Serializable
@SerialName("MasterDataPageCashierVerificationRequirement")
data class MasterDataPageCashierVerificationRequirement(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<CashierVerificationRequirement>,
)
