/*
 * Adds a nullable to-string conversion alongside ordinary KSerializer encoding.
 */
package net.selsania.korona.pos.next.api.client.app.openapi.common

import kotlinx.serialization.KSerializer

public interface ExtendedSerializer<T> : KSerializer<T> {

    public fun serializeToString(value: T?): String?
    
}
