/*
 * Converts core external system calls into app message models, one branch per core subtype. Both
 * branches copy the shared fields and convert the id with toKotlinUUID, and only the SystemUrl
 * branch passes feedback.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.model.app.message.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall as CoreExternalSystemCall

/**
 * With no else branch, every new core subtype needs its own branch here.
 */
internal fun CoreExternalSystemCall.toApiModel(): ExternalSystemCall =
    when (this) {
        is CoreExternalSystemCall.SystemUrl -> {
            ExternalSystemCall.SystemUrl(
                id = id.toKotlinUUID(),
                name = name,
                number = number,
                url = url,
                customerDisplayUrl = customerDisplayUrl,
                login = login,
                password = password,
                requestTimeoutMillis = requestTimeoutMillis,
                connectTimeoutMillis = connectTimeoutMillis,
                feedback = feedback,
            )
        }

        is CoreExternalSystemCall.DisplayUrl -> {
            // The fifth argument is passed by position as a literal false rather than copied from
            // the source.
            ExternalSystemCall.DisplayUrl(
                id = id.toKotlinUUID(),
                name = name,
                number = number,
                url = url,
                false,
                requestTimeoutMillis = requestTimeoutMillis,
                connectTimeoutMillis = connectTimeoutMillis,
                customerDisplayUrl = customerDisplayUrl,
                login = login,
                password = password,
            )
        }
    }
