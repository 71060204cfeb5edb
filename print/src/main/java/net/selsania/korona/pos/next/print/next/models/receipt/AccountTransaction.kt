/*
 * Holds one account transaction for a printed receipt as a serializable data class. Every field
 * has a default, so input that lacks a field still decodes, giving a zero amount, the UNKNOWN type
 * and empty lists. The amount stays a BigDecimal when encoded and decoded because
 * JavaBigDecimalSerializer handles it.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.print.next.serializer.JavaBigDecimalSerializer

/**
 * The class-level SerialName fixes the serialized type name, so renaming or moving the Kotlin
 * class leaves the output unchanged.
 */
@Serializable
@SerialName("AccountTransaction")
data class AccountTransaction(
    @SerialName("amount")
    @JsonSchema.Description("The amount of the account transaction.")
    @Serializable(with = JavaBigDecimalSerializer::class)
    val amount: BigDecimal = BigDecimal.ZERO,
    @SerialName("type")
    @JsonSchema.Description("The type of the account transaction.")
    val type: AccountTransactionType = AccountTransactionType.UNKNOWN,
    @SerialName("infoTexts")
    @JsonSchema.Description("The list of info texts for additional information to display.")
    val infoTexts: List<InfoText> = listOf(),
    @SerialName("serialNumbers")
    @JsonSchema.Description("The list of serial numbers, if they are required to be set by the account itself.")
    val serialNumbers: List<String> = listOf(),
    @SerialName("description")
    @JsonSchema.Description("The description of the account transaction (Title).")
    val description: String = ""
)
