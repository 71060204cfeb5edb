/*
 * JSON reply shape whose success flag picks the page's onSuccess or onFailure.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import kotlinx.serialization.Serializable

@Serializable
data class PaymentCallbackModel(val success: Boolean)
