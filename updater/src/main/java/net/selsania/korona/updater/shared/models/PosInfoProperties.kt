/*
 * Holds point-of-sale and organization name and number strings, which kotlinx.serialization maps
 * from snake_case JSON keys.
 */
package net.selsania.korona.updater.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a JSON object that lacks any of these keys still decodes.
 */
@Serializable
data class PosInfoProperties(
    @SerialName("pos_name")
    val posName: String? = null,
    
    @SerialName("pos_number")
    val posNumber: String? = null,
    
    @SerialName("org_number")
    val orgNumber: String? = null,
    
    @SerialName("org_name")
    val orgName: String? = null
)
