/*
 * Holds a cashier verification rule (an age, an acknowledgement, an option choice or a yes/no
 * question) and checks a cashier's answer against it. The result is a CashierVerificationResult
 * stamped with the current time and a model reference to this rule. The nested enums and the
 * companion object convert the rule, its type and its trigger between this model and the cloud API
 * model. On the inbound path, missing required cloud fields raise NextException. A reference that
 * cannot be resolved yields an inactive placeholder instead.
 */
package net.selsania.korona.pos.next.core.data.models.cashier

import cloud.apiv3.model.CashierVerificationRequirement as CloudCashierVerificationRequirement
import cloud.apiv3.model.ModelReference as CloudModelReference
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.CashierVerificationRequirementDao
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Serializable model of one verification rule; the fields a check reads depend on type:
 * requiredAge for AGE, answerOptions for OPTION_SELECTION, and nothing extra for OK or YES_NO.
 */
@Serializable
data class CashierVerificationRequirement constructor(
    val active: Boolean,
    val answerOptions: Set<String> = setOf(),
    val failureText: String? = null,
    val questionText: String? = null,
    val requiredAge: Int? = null,
    val revision: Long,
    val triggerOn: TriggerOn,
    val type: Type,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel, ToApiv3Convertable<CloudCashierVerificationRequirement> {
    /**
     * Picks the check by type and ignores inputs meant for other types, so a caller can pass all
     * three arguments and only the relevant one is used.
     */
    fun check(answer: String? = null, dateOfBirth: OffsetDateTime? = null, yes: Boolean? = null) =
        when (this.type) {
            // A missing birth date becomes today, which fails any requiredAge of one or more
            // years.
            CashierVerificationRequirement.Type.AGE -> this.checkAge(dateOfBirth ?: OffsetDateTime.now())
            CashierVerificationRequirement.Type.OK -> this.checkOk()
            // A missing answer becomes the empty string, so it fails unless answerOptions contains
            // an empty entry.
            CashierVerificationRequirement.Type.OPTION_SELECTION -> this.checkOption(answer ?: "")
            // A null or false yes both fail; only an explicit true passes.
            CashierVerificationRequirement.Type.YES_NO -> this.checkYesNo(yes == true)
        }


    /**
     * Unpacks the answer variant into the single matching argument and leaves the other two null.
     * A variant matching none of the three branches passes all nulls, and the result then depends
     * on the defaults in the other check overload.
     */
    fun check(answer: VerificationAnswer) : CashierVerificationResult {
        var answerString : String? = null
        var dateOfBirth : OffsetDateTime? = null
        var yes : Boolean? = null
        // Each branch is chosen by the runtime class of answer, and only one argument is filled in
        // per call.
        if (answer is VerificationAnswer.Answer) {
            answerString = answer.answer
        } else if (answer is VerificationAnswer.Check) {
            yes = answer.check
        } else if (answer is VerificationAnswer.DateOfBirth) {
            dateOfBirth = answer.dateOfBirth
        }
        return this.check(answer = answerString, dateOfBirth = dateOfBirth, yes = yes)
    }

    /**
     * Compares whole days only, since both sides are cut to the start of the day. With requiredAge
     * 18, someone whose eighteenth birthday is today passes, and someone whose birthday is
     * tomorrow fails. A null requiredAge throws NextException rather than passing.
     */
    private fun checkAge(dateOfBirth: OffsetDateTime): CashierVerificationResult {
        // Old enough when born on or before the same day requiredAge years ago
        val rejected = (dateOfBirth.toLocalDate().atStartOfDay() <= OffsetDateTime.now()
            .minusYears(
                (requiredAge ?: throw NextException(
                    "No value was present for type ${Int::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ))
                    .toLong()
            )
            .toLocalDate()
            .atStartOfDay())
        // failed is the negation of the comparison above, so it is true exactly when the birth day
        // falls after the cutoff day. The birth date is kept in the result as entered.
        return CashierVerificationResult(
            dateOfBirth = dateOfBirth,
            failed = !rejected,
            finishTime = OffsetDateTime.now(),
            requirement = this.toModelReference(),
            type = CashierVerificationResult.Type.AGE
        )
    }

    /**
     * Acknowledgement-only checks cannot fail; the result just records that the step was
     * completed.
     */
    private fun checkOk() = CashierVerificationResult(
        finishTime = OffsetDateTime.now(),
        requirement = this.toModelReference(),
        type = CashierVerificationResult.Type.OK,
        failed = false
    )

    /**
     * The match is exact and case-sensitive against answerOptions. The chosen text is kept in
     * selectedOption even when it is not one of the options.
     */
    private fun checkOption(answer: String) = CashierVerificationResult(
        finishTime = OffsetDateTime.now(),
        requirement = this.toModelReference(),
        type = CashierVerificationResult.Type.OPTION_SELECTION,
        selectedOption = answer,
        failed = !answerOptions.contains(answer)
    )

    /**
     * failed is the inverse of the answer, so a "no" is recorded as a failure.
     */
    private fun checkYesNo(yes: Boolean) = CashierVerificationResult(
        finishTime = OffsetDateTime.now(),
        requirement = this.toModelReference(),
        type = CashierVerificationResult.Type.YES_NO,
        failed = !yes
    )

    /**
     * Delegates to the companion converter so the instance and static conversion paths produce the
     * same cloud object.
     */
    override fun toApiv3(): CloudCashierVerificationRequirement =
        Companion.toApiv3(this)

    /**
     * Tells the cloud model when the rule applies: SELL, RETURN or ALWAYS.
     */
    enum class TriggerOn : ToApiv3EnumConvertable<CloudCashierVerificationRequirement.TriggerOnEnum> {
        SELL,
        RETURN,
        ALWAYS;

        override fun toApiv3() =
            Companion.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<TriggerOn, CloudCashierVerificationRequirement.TriggerOnEnum>() {
            // Maps each cloud constant one-to-one by name; posNext and useFallback do not affect
            // the result.
            override fun fromApiv3(
                input: CloudCashierVerificationRequirement.TriggerOnEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ) = when (input) {
                CloudCashierVerificationRequirement.TriggerOnEnum.SELL -> SELL
                CloudCashierVerificationRequirement.TriggerOnEnum.RETURN -> RETURN
                CloudCashierVerificationRequirement.TriggerOnEnum.ALWAYS -> ALWAYS
            }

            override fun toApiv3(input: TriggerOn) =
                when (input) {
                    SELL -> CloudCashierVerificationRequirement.TriggerOnEnum.SELL
                    RETURN -> CloudCashierVerificationRequirement.TriggerOnEnum.RETURN
                    ALWAYS -> CloudCashierVerificationRequirement.TriggerOnEnum.ALWAYS
                }

            // Wraps the single converted constant with its name and its enum class, giving a
            // one-element wrapper.
            override fun toApiv3Enum(input: TriggerOn): EnumWrapper<CloudCashierVerificationRequirement.TriggerOnEnum> {
                val value = toApiv3(input)
                return EnumWrapper(
                    value.name,
                    arrayOf(value),
                    CloudCashierVerificationRequirement.TriggerOnEnum::class
                )
            }
        }
    }

    /**
     * Selects which private check runs in check and which result type is recorded.
     */
    enum class Type : ToApiv3EnumConvertable<CloudCashierVerificationRequirement.TypeEnum> {
        AGE,
        OK,
        OPTION_SELECTION,
        YES_NO;

        override fun toApiv3() =
            Companion.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Type, CloudCashierVerificationRequirement.TypeEnum>() {
            override fun fromApiv3(
                input: CloudCashierVerificationRequirement.TypeEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ) = when(input) {
                CloudCashierVerificationRequirement.TypeEnum.AGE -> AGE
                CloudCashierVerificationRequirement.TypeEnum.OK -> OK
                CloudCashierVerificationRequirement.TypeEnum.OPTION_SELECTION -> OPTION_SELECTION
                CloudCashierVerificationRequirement.TypeEnum.YES_NO -> YES_NO
            }

            override fun toApiv3(input: Type) =
                when(input) {
                    AGE -> CloudCashierVerificationRequirement.TypeEnum.AGE
                    OK -> CloudCashierVerificationRequirement.TypeEnum.OK
                    OPTION_SELECTION -> CloudCashierVerificationRequirement.TypeEnum.OPTION_SELECTION
                    YES_NO -> CloudCashierVerificationRequirement.TypeEnum.YES_NO
                }

            // Like TriggerOn, this builds a one-element wrapper named after the cloud constant.
            override fun toApiv3Enum(input: Type): EnumWrapper<CloudCashierVerificationRequirement.TypeEnum> {
                val value = toApiv3(input)
                return EnumWrapper(
                    value.name,
                    arrayOf(value),
                    CloudCashierVerificationRequirement.TypeEnum::class
                )
            }
        }
    }

    /**
     * The reference converter gets the DAO and a lambda that forwards to fromApiv3 below, so
     * references to stored requirements are built through the same mapping as direct conversions.
     */
    companion object : ReferenceConverter<CashierVerificationRequirement, CloudCashierVerificationRequirement>(CashierVerificationRequirementDao, { input, posNext, useFallback ->
        CashierVerificationRequirement.fromApiv3(
            input,
            posNext,
            useFallback
        )
    }), Apiv3Converter<CashierVerificationRequirement, CloudCashierVerificationRequirement> {
        // Nullable cloud fields are handled in two ways. id, revision, triggerOn and type are
        // required and throw NextException when absent. active defaults to false, name and number
        // default to empty strings, and answerOptions defaults to an empty set.
        override fun fromApiv3(input: CloudCashierVerificationRequirement, posNext: PosNext, useFallback: Boolean) =
            CashierVerificationRequirement(
                active = input.active == true,
                answerOptions = input.answerOptions ?: setOf(),
                failureText = input.failureText,
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                name = input.name ?: "",
                number = input.number ?: "",
                questionText = input.questionText,
                requiredAge = input.requiredAge,
                revision = input.revision ?: throw NextException(
                    "No value was present for type ${Long::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                triggerOn = TriggerOn.fromApiv3(
                    input.triggerOn ?: throw NextException(
                        "No value was present for type ${EnumWrapper::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    posNext
                ),
                type = Type.fromApiv3(
                    input.type ?: throw NextException(
                        "No value was present for type ${EnumWrapper::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    posNext
                )
            )

        // Copies every field across one-to-one, and the enums go through their own converters.
        override fun toApiv3(input: CashierVerificationRequirement) =
            CloudCashierVerificationRequirement(
                active = input.active,
                answerOptions = input.answerOptions,
                failureText = input.failureText,
                id = input.id,
                name = input.name,
                number = input.number,
                questionText = input.questionText,
                requiredAge = input.requiredAge,
                revision = input.revision,
                triggerOn = input.triggerOn.toApiv3(),
                type = input.type.toApiv3()
            )

        // Stands in for a requirement the reference cannot resolve. It is inactive, has type OK so
        // any check passes, and has revision 0. Its id, name and number come from the reference,
        // with UUIDNIL and "Deleted" used when those are absent.
        override fun toFallback(input: CloudModelReference) =
            CashierVerificationRequirement(
                active = false,
                revision = 0,
                triggerOn = TriggerOn.SELL,
                type = Type.OK,
                id = input.id ?: UUIDNIL,
                number = input.number ?: "Deleted",
                name = input.name ?: "Deleted"
            )
    }
}
