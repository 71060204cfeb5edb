package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * Represents an action to modify an [AccountTransaction]
 */
@Serializable
@SerialName("ModifyAccountTransactionAction")
data class ModifyAccountTransactionAction(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
    val accountTransactionId: UUID,
    @JsonSchema.Description(lines = ["The desired amount of the AccountTransaction"])
    @Serializable(with = StudioKotlinBigDecimalSerializer::class) val amount: BigDecimal? = null,
    @JsonSchema.Description(lines = ["An optional list of SerialNumbers"])
    val serialNumbers: List<@Serializable(with = StudioStringSerializer::class) String>? = null,
    @JsonSchema.Description(lines = ["An optional list of InfoTexts"])
    val infoTexts: List<PosTransaction.InfoText>? = null,
    @JsonSchema.Description(lines = ["A map of key-value pairs that are only available in pos and not exported to KORONA.studio."])
    val temporaryExternalReferences: Map<String, String>? = null,
    @JsonSchema.Description(lines = ["A map of key-value pairs that are exported to KORONA.studio."])
    val externalReferences: Map<
        @Serializable(with = StudioStringSerializer::class) String,
        @Serializable(with = StudioStringSerializer::class) String,
        >? = null,
) : ActionRequest
