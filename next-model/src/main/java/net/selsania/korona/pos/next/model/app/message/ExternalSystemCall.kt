/*
 * Describes external systems reached by URL as a serializable sealed hierarchy with two variants
 * that share identity, address, timeout and credential fields and differ by one flag. It also
 * defines the events that can trigger such a call. Triggers are serialized as EnumWrapper values
 * rather than as the plain enum.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

/**
 * Because the interface is sealed and serializable, each subclass is encoded with its SerialName
 * as the type discriminator.
 */
@Serializable
sealed interface ExternalSystemCall {

    val id: UUID
    val name: String
    val number: String
    val url: String
    /**
     * Both variants default these nullable properties to null, so decoding accepts input without
     * them.
     */
    val connectTimeoutMillis: Int?
    val customerDisplayUrl: String?
    val login: String?
    val password: String?
    val requestTimeoutMillis: Int?

    @Serializable
    @SerialName(value = "SystemUrl")
    data class SystemUrl(
        @Serializable(kotlinx.uuid.Serializer.Default::class)
        override val id: UUID,
        override val name: String,
        override val number: String,
        override val url: String,
        override val connectTimeoutMillis: Int? = null,
        override val customerDisplayUrl: String? = null,
        override val login: String? = null,
        override val password: String? = null,
        override val requestTimeoutMillis: Int? = null,
        val feedback: Boolean
    ) : ExternalSystemCall

    /**
     * Here the required flag comes before the optional fields, unlike SystemUrl, so positional
     * constructor calls differ.
     */
    @Serializable
    @SerialName(value = "DisplayUrl")
    data class DisplayUrl(
        @Serializable(kotlinx.uuid.Serializer.Default::class)
        override val id: UUID,
        override val name: String,
        override val number: String,
        override val url: String,
        val post: Boolean,
        override val connectTimeoutMillis: Int? = null,
        override val customerDisplayUrl: String? = null,
        override val login: String? = null,
        override val password: String? = null,
        override val requestTimeoutMillis: Int? = null
    ) : ExternalSystemCall

    enum class Trigger {
        ON_BOOK_DELIVERY_NOTE,
        ON_BOOK_FIRST_SALE,
        ON_BOOK_RECEIPT,
        ON_LOGIN_CASHIER,
        ON_LOGOUT_CASHIER,
        ON_OPEN_NON_EMPTY_RECEIPT,
        ON_REJECT_RECEIPT,
        ON_REVERSE_RECEIPT,
        ON_TOTAL_RECEIPT,
        ON_VOID_RECEIPT;

        /**
         * Delegates to EnumWrapperSerializer, handing it a lambda that supplies every entry plus
         * the enum class.
         */
        object Serializer : KSerializer<EnumWrapper<Trigger>> by EnumWrapperSerializer<Trigger>(
            { entries.toTypedArray() },
            Trigger::class
        )
    }
}
