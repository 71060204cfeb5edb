package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A representation of a cashier verification requirement
 */
@Serializable
@SerialName(value = "CashierVerificationRequirement")

data class CashierVerificationRequirementSchema (

    @SerialName(value = "active")
    val active: kotlin.Boolean? = null,

    /* Allowed answers for the question */
    @SerialName(value = "answerOptions")
    val answerOptions: kotlin.collections.List<kotlin.String>? = null,

    /* Optional text displayed to the operator, if the requirement is not met */
    @SerialName(value = "failureText")
    val failureText: kotlin.String? = null,

    @SerialName(value = "id")
    @Serializable(with = kotlinx.uuid.Serializer.Default::class)
    val id: kotlinx.uuid.UUID? = null,

    /* The name of the requirement. */
    @SerialName(value = "name")
    val name: kotlin.String? = null,

    /* The number of the requirement. */
    @SerialName(value = "number")
    val number: kotlin.String? = null,

    /* Text of the question */
    @SerialName(value = "questionText")
    val questionText: kotlin.String? = null,

    /* The minimum age to be enforced by an age-check requirement. */
    @SerialName(value = "requiredAge")
    val requiredAge: kotlin.Int? = null,

    @SerialName(value = "revision")
    val revision: kotlin.Long? = null,

    /* Determines at which event the requirement is to be enforced. */
    @SerialName(value = "triggerOn")
    val triggerOn: CashierVerificationRequirementSchema.TriggerOnEnum? = null,

    @SerialName(value = "type")
    val type: CashierVerificationRequirementSchema.TypeEnum? = null

) {

    /**
     * Determines at which event the requirement is to be enforced.
     *
     * Values: ALWAYS,RETURN,SELL
     */
    enum class TriggerOnEnum {
        /**
         * Each serial name pins the JSON string, so renaming a Kotlin constant leaves the wire
         * format unchanged. Changing a serial name changes what is sent and accepted. A string not
         * listed here cannot decode into this enum, so the server's set and this one must match.
         */
        @SerialName(value = "ALWAYS") ALWAYS,
        @SerialName(value = "RETURN") RETURN,
        @SerialName(value = "SELL") SELL
    }

    /**
     * The type of the requirement
     *
     * Values: AGE,OK,OPTION_SELECTION,YES_NO
     */
    enum class TypeEnum {
        /**
         * Same pinning as TriggerOnEnum applies. requiredAge is documented as the minimum for an
         * age-check requirement, so it goes with AGE.
         */
        @SerialName(value = "AGE") AGE,
        @SerialName(value = "OK") OK,
        @SerialName(value = "OPTION_SELECTION") OPTION_SELECTION,
        @SerialName(value = "YES_NO") YES_NO
    }

}
