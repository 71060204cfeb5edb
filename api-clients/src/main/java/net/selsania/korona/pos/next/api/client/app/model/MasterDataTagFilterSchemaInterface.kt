package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Master data tag filter; the concrete kind is chosen by the "type" field.
 */
@Serializable
@JsonClassDiscriminator("type")
sealed interface MasterDataTagFilterSchemaInterface {
}
