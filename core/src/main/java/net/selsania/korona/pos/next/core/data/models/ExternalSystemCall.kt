/*
 * Models an external system call as one of two variants, one whose url is a system URL and one
 * whose url is a display URL, and converts it to and from the apiv3 model. The companion's
 * fromApiv3 picks the variant from the apiv3 record: a present displayUrl gives DisplayUrl with
 * feedback false, otherwise SystemUrl with feedback true. Each variant's toApiv3 writes its url
 * into the apiv3 field that matches its own kind. The interface-level fromApiv3 and the
 * companion-level toApiv3 only forward, so either entry point gives the same result. The companion
 * also works as a ReferenceConverter over ExternalSystemCallDao and builds a placeholder for
 * references it cannot resolve.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.ExternalSystemCallDao
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Sealed, so the two nested variants are the only implementations; the SerialName values tag which
 * variant a serialized instance is.
 */
@Serializable
@SerialName("ExternalSystemCall")
sealed interface ExternalSystemCall :
    Apiv3Converter<ExternalSystemCall, cloud.apiv3.model.ExternalSystemCall>,
    IdModel {

    val active: Boolean
    val connectTimeoutMillis: Int?
    val requestTimeoutMillis: Int?
    override val id: UUID
    /**
     * Empty string, not null, when the apiv3 record has no name; number is handled the same way.
     */
    val name: String
    val number: String
    /**
     * Zero when the apiv3 record carries no revision.
     */
    val revision: Long
    val login: String?
    val password: String?
    val url: String

    /**
     * Read from the apiv3 deactivated flag, where null becomes false.
     */
    val deactivated: Boolean
    /**
     * Passed through unchanged in both directions and never used to choose the variant.
     */
    val customerDisplayUrl: String?
    val feedback: Boolean

    /**
     * Implementations return a copy with the flag replaced and leave the receiver unchanged, since
     * all properties are read-only.
     */
    fun feedback(feedback: Boolean): ExternalSystemCall

    /**
     * Both variants ignore the argument and build the apiv3 object from the receiver's own fields.
     */
    override fun toApiv3(input: ExternalSystemCall): cloud.apiv3.model.ExternalSystemCall

    override fun fromApiv3(
        input: cloud.apiv3.model.ExternalSystemCall,
        posNext: PosNext,
        useFallback: Boolean
    ): ExternalSystemCall {
        // Forwards to the companion, so the receiver's own state plays no part in the result.
        return Companion.fromApiv3(input, posNext, useFallback)
    }

    @Serializable
    @SerialName("ExternalSystemCall.SystemUrl")
    data class SystemUrl(
        override val active: Boolean,
        override val connectTimeoutMillis: Int?,
        override val requestTimeoutMillis: Int?,
        @Serializable(with = UUIDSerializer::class)
        override val id: UUID,
        override val name: String,
        override val number: String,
        override val revision: Long,
        override val login: String?,
        override val password: String?,
        override val url: String,

        override val deactivated: Boolean,
        override val customerDisplayUrl: String?,
        override val feedback: Boolean
    ) : ExternalSystemCall {
        /**
         * copy keeps the variant, so setting feedback never turns a SystemUrl into a DisplayUrl.
         */
        override fun feedback(feedback: Boolean) = copy(feedback = feedback)

        /**
         * This writes url into systemUrl, which makes fromApiv3 map the result back to
         * SystemUrl. The input parameter is ignored and the receiver's
         * own fields are sent.
         */
        override fun toApiv3(input: ExternalSystemCall): cloud.apiv3.model.ExternalSystemCall {
            return cloud.apiv3.model.ExternalSystemCall(
                active = active,
                connectTimeoutMillis = connectTimeoutMillis,
                deactivated = deactivated,
                systemUrl = url,
                id = id,
                login = login,
                name = name,
                number = number,
                password = password,
                requestTimeoutMillis = requestTimeoutMillis,
                revision = revision,
                customerDisplayUrl = customerDisplayUrl
            )
        }
    }

    @Serializable
    @SerialName("ExternalSystemCall.DisplayUrl")
    data class DisplayUrl(
        override val active: Boolean,
        override val connectTimeoutMillis: Int?,
        override val requestTimeoutMillis: Int?,
        @Serializable(with = UUIDSerializer::class)
        override val id: UUID,
        override val name: String,
        override val number: String,
        override val revision: Long,
        override val login: String?,
        override val password: String?,
        override val url: String,
        override val deactivated: Boolean,

        override val customerDisplayUrl: String?,
        override val feedback: Boolean
    ) : ExternalSystemCall {
        override fun feedback(feedback: Boolean) = copy(feedback = feedback)

        /**
         * Writes url into displayUrl. fromApiv3 tests that field first, so the result converts
         * back to DisplayUrl.
         */
        override fun toApiv3(input: ExternalSystemCall): cloud.apiv3.model.ExternalSystemCall {
            return cloud.apiv3.model.ExternalSystemCall(
                active = active,
                connectTimeoutMillis = connectTimeoutMillis,
                deactivated = deactivated,
                displayUrl = url,
                id = id,
                login = login,
                name = name,
                number = number,
                password = password,
                requestTimeoutMillis = requestTimeoutMillis,
                revision = revision,
                customerDisplayUrl = customerDisplayUrl
            )
        }
    }

    /**
     * The lambda handed to ReferenceConverter calls the interface-level fromApiv3. That call leads
     * back to this companion's fromApiv3, so references are loaded through the same rules.
     */
    companion object : ReferenceConverter<ExternalSystemCall, cloud.apiv3.model.ExternalSystemCall>(
        ExternalSystemCallDao,
        { input, posNext, useFallback -> ExternalSystemCall.fromApiv3(input, posNext, useFallback) }
    ), Apiv3Converter<ExternalSystemCall, cloud.apiv3.model.ExternalSystemCall> {
        override fun fromApiv3(
            input: cloud.apiv3.model.ExternalSystemCall,
            posNext: PosNext,
            useFallback: Boolean
        ): ExternalSystemCall {
            // displayUrl wins whenever it is present. For example, a record with displayUrl "a"
            // and systemUrl "b" becomes DisplayUrl with url "a", and "b" is dropped.
            return if (input.displayUrl != null) {
                DisplayUrl(
                    active = input.active == true,
                    connectTimeoutMillis = input.connectTimeoutMillis,
                    requestTimeoutMillis = input.requestTimeoutMillis,
                    id = input.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    name = input.name ?: "",
                    number = input.number ?: "",
                    revision = input.revision ?: 0,
                    login = input.login,
                    password = input.password,
                    url = input.displayUrl ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    deactivated = input.deactivated == true,
                    customerDisplayUrl = input.customerDisplayUrl,
                    feedback = false
                )
            } else {
                // Reached whenever displayUrl is null. A record with neither URL still becomes a
                // SystemUrl, with an empty url, and does not throw.
                SystemUrl(
                    active = input.active == true,
                    connectTimeoutMillis = input.connectTimeoutMillis,
                    requestTimeoutMillis = input.requestTimeoutMillis,
                    id = input.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    name = input.name ?: "",
                    number = input.number ?: "",
                    revision = input.revision ?: 0,
                    login = input.login,
                    password = input.password,
                    url = input.systemUrl ?: "",
                    deactivated = input.deactivated == true,
                    customerDisplayUrl = input.customerDisplayUrl,
                    feedback = true
                )
            }
        }

        // Dispatches to the variant's own toApiv3, so the apiv3 field that gets written depends on
        // the runtime type of input.
        override fun toApiv3(input: ExternalSystemCall): cloud.apiv3.model.ExternalSystemCall {
            // input is both the receiver and the argument. The variants ignore the argument, so
            // passing it again changes nothing.
            return input.toApiv3(input)
        }

        // Placeholder for a reference whose record cannot be loaded: inactive, deactivated and
        // labelled "Deleted". The id falls back to UUIDNIL when the reference has none.
        override fun toFallback(input: cloud.apiv3.model.ModelReference) = DisplayUrl(
            active = false,
            connectTimeoutMillis = null,
            requestTimeoutMillis = null,
            id = input.id ?: UUIDNIL,
            name = input.name ?: "Deleted",
            number = input.number ?: "Deleted",
            revision = 0L,
            login = null,
            password = null,
            url = "Deleted",
            deactivated = true,
            customerDisplayUrl = null,
            feedback = false
        )
    }
}
