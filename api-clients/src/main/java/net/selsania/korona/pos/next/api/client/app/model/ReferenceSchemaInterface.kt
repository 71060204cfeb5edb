package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Base class of references.
 *
 */
@Polymorphic
@Serializable
@JsonClassDiscriminator("type")
sealed interface ReferenceSchemaInterface
