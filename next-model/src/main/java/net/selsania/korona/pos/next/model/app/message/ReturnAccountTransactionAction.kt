/*
 * Defines a serializable action request that asks for one account transaction, identified by its
 * UUID, to be returned within a conversation context.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * When this is encoded polymorphically as an ActionRequest, the serial name is the type
 * discriminator, and the UUID field goes through the kotlinx.uuid default serializer.
 */
@Serializable
@SerialName("ReturnAccountTransactionAction")
data class ReturnAccountTransactionAction(@JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
                                          override val contextId: String,
                                          @JsonSchema.Description(lines = ["The ID of the AccountTransaction to return."])
                                          @Serializable(with = Serializer.Default::class) val accountTransactionId: UUID) : ActionRequest
