package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper

/**
 * Interacting with a [PosTransaction]. Change its transaction state.
 */
@Serializable
@SerialName("SwitchPosTransactionStateAction")
data class SwitchPosTransactionStateAction(
	@JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
	override val contextId: String,
	@JsonSchema.Description("The state, the PosTransaction shall be switched to.")
	@Serializable(with = PosTransaction.TransactionState.Serializer::class)
	val transactionState: EnumWrapper<PosTransaction.TransactionState>,
) : ActionRequest
