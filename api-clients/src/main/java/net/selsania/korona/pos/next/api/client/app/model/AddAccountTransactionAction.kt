package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * An Action for adding/withdrawing money to/from an account. This creates a transaction that will be eventually booked,
 * but the booking process does not have to happen in realtime.
 *
 * @param accountReference An identifier that specifies the target account. This references an account on the site of
 *                         the current merchant. A combination of the merchant GUID and the given accounting ID is
 *                         enough to uniquely identify the target account.
 * @param amount           The amount booked on the account.
 * @param contextId        An identifier specifying the context of this booking in the context
 *                         of the submitter of this transaction (i.e. Bar Company Ltd.). This is usually the unique
 *                         POS terminal id. This identifier makes it possible to identify where the transaction was
 *                         created (see TransactionInformation for details on how to do that).
 * @param externalReferences A map of external references. The key is the key to the reference, for offline payment
 *                           methods you can use the [OfflineExternalReferenceKey] enum. The value is the content of the
 *                           reference.
 * @param infoTexts        An optional list of infoTexts which describe the booking for a human. The occurrence and
 *                         meaning of these texts depends on the underlying accounting structure.
 * @param serialNumbers    The internal serial numbers which are associated with the item in the ticket.
 * @param temporaryExternalReferences A map of external references that only exists as long as the ticket is not ended.
 *                           The key is the key to the reference, for offline payment methods
 *                           you can use the [OfflineExternalReferenceKey] enum. The value is the content of the
 *                           reference.
 */
@Serializable
@JsonClassDiscriminator("type")
@SerialName("AddAccountTransactionAction")
data class AddAccountTransactionAction(
    @SerialName("accountReference") val accountReference: ReferenceSchemaInterface,
    @Serializable(KotlinBigDecimalSerializer::class) @SerialName("amount") val amount: BigDecimal,
    @SerialName("contextId") val contextId: String,
    @SerialName("externalReferences") val externalReferences: Map<String,String>? = null,
    @SerialName("infoTexts") val infoTexts: List<InfoTextSchema>? = null,
    @SerialName("serialNumbers") val serialNumbers: List<String>? = null,
    @SerialName("temporaryExternalReferences") val temporaryExternalReferences: Map<String,String>? = null,
): InputActionResultSchemaInterface
