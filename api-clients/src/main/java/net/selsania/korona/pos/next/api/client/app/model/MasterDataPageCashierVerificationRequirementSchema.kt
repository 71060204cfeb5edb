/*
 * Models one page of cashier verification requirements for kotlinx.serialization, so a paged
 * response decodes into page counters plus a list of requirement entries whose fields may each be
 * absent.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * This SerialName sets the serial name of the type in its descriptor, in place of the Kotlin class
 * name.
 */
@SerialName("MasterDataPageCashierVerificationRequirement")
@Serializable
public data class MasterDataPageCashierVerificationRequirementSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int,
) {
    /**
     * Every property defaults to null, so an entry that lacks any key still decodes, and the id
     * goes through the kotlinx.uuid default serializer.
     */
    @SerialName("Results")
    @Serializable
    public data class Results(
        val active: Boolean? = null,
        val answerOptions: List<String>? = null,
        val failureText: String? = null,
        @Serializable(with = Serializer.Default::class)
        val id: UUID? = null,
        val name: String? = null,
        val number: String? = null,
        val questionText: String? = null,
        val requiredAge: Int? = null,
        val revision: Long? = null,
        val triggerOn: TriggerOnEnum? = null,
        val type: TypeEnum? = null,
    ) {
        /**
         * Each constant is read and written as the exact string in its SerialName.
         */
        public enum class TriggerOnEnum {
            @SerialName("ALWAYS")
            ALWAYS,
            @SerialName("RETURN")
            RETURN,
            @SerialName("SELL")
            SELL
        }

        /**
         * These constants map to their SerialName strings in the same way.
         */
        public enum class TypeEnum {
            @SerialName("AGE")
            AGE,
            @SerialName("OK")
            OK,
            @SerialName("OPTION_SELECTION")
            OPTION_SELECTION,
            @SerialName("YES_NO")
            YES_NO
        }
    }
}
