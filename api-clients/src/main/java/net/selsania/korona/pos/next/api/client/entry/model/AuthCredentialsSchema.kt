/*
 * Serializable credentials model carrying an optional client id, login and password, each
 * defaulting to null and mapped to same-named JSON fields.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("AuthCredentials")
@Serializable

data class AuthCredentialsSchema (

    @SerialName("clientId")
    val clientId: kotlin.String? = null,

    @SerialName("login")
    val login: kotlin.String? = null,

    @SerialName("password")
    val password: kotlin.String? = null

)
