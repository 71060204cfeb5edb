package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * AddAccountTransaction will add an AccountTransaction of desired amount to the account given by the reference.
 */
@Serializable
@SerialName("AddAccountTransactionAction")
data class AddAccountTransactionAction(
    /** The context id of the message to keep track on the context of a conversation. */
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
    /** The reference of the account to add an [AccountTransaction] to */
    @JsonSchema.Description(lines = ["The reference of the account to add an AccountTransaction to"])
    val accountReference: Reference,
    /** The desired amount of the [AccountTransaction] */
    @Serializable(StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(lines = ["The desired amount of the AccountTransaction"])
    val amount: BigDecimal,
    /** An optional list of [SerialNumber]s */
    @JsonSchema.Description(lines = ["An optional list of SerialNumbers"])
    val serialNumbers: List<@Serializable(StudioStringSerializer::class) String>? = null,
    /** An optional list of [InfoText]s */
    @JsonSchema.Description(lines = ["An optional list of InfoTexts"])
    val infoTexts: List<PosTransaction.InfoText>? = null,
    /** A map of key-value pairs that are only available in pos and not exported to KORONA.studio. */
    @JsonSchema.Description(lines = ["A map of key-value pairs that are only available in pos and not exported to KORONA.studio."])
    val temporaryExternalReferences: Map<String, String>? = null,
    /** A map of key-value pairs that are exported to KORONA.studio. */
    @JsonSchema.Description(lines = ["A map of key-value pairs that are exported to KORONA.studio."])
    val externalReferences: Map<@Serializable(StudioStringSerializer::class) String, @Serializable(StudioStringSerializer::class) String>? = null
) : ActionRequest, InputActionResult
