/*
 * Models the possible answers to a verification request as a sealed, serializable hierarchy;
 * kotlinx.serialization encodes each variant polymorphically, using its SerialName as the type
 * discriminator.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("VerificationAnswer")
sealed interface VerificationAnswer {

    /**
     * The date travels as an ISO-8601 string such as 2000-01-31.
     */
    @Serializable
    @SerialName("DateOfBirth")
    data class DateOfBirth(
        @Serializable(with = LocalDateIso8601Serializer::class)
        val dateOfBirth: LocalDate
    ) : VerificationAnswer

    @Serializable
    @SerialName("Answer")
    data class Answer(val answer: String) : VerificationAnswer

    @Serializable
    @SerialName("Check")
    data class Check(val check: Boolean) : VerificationAnswer

    /**
     * Carries no fields, so only its discriminator is encoded.
     */
    @Serializable
    @SerialName("Ok")
    data object Ok : VerificationAnswer
}
