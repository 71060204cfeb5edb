/*
 * Holds one page of PaymentMethod results plus four integer paging counters, as a class that
 * kotlinx serialization can encode and decode.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import cloud.apiv3.model.PaymentMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName replaces the default serial name, which is the fully qualified class name.
 */
@Serializable
@SerialName("MasterDataPagePaymentMethod")
data class MasterDataPagePaymentMethod(
    val resultsTotal: Int,
    val resultsPage: Int,
    val pagesTotal: Int,
    val currentPage: Int,
    val results: List<PaymentMethod>
)
