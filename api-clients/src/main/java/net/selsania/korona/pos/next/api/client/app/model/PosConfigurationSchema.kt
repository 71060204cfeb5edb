/*
 * Serializable configuration model; decoding yields a null cashierRequired flag when the field is
 * absent.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "PosConfiguration")
data class PosConfigurationSchema(

    @SerialName(value = "cashierRequired") val cashierRequired: kotlin.Boolean? = null
)
