package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The result of an input action.
 */
@Serializable
@JsonClassDiscriminator("type")
public sealed interface InputActionResultSchemaInterface
