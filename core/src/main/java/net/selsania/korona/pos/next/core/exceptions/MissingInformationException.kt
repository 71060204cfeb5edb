/*
 * Describes what input is lacking before an operation may proceed, either as a list of missing
 * fields or as a message key, plus a map of other such exceptions flagged true or false. The
 * abstract base fixes the NextException key: a field list always maps to MISSING_FIELDS, while
 * key-based constructors leave the field list empty. Four nested subclasses let callers branch on
 * the catch type, and two of them also carry the verification requirement or additional info type
 * involved.
 */
package net.selsania.korona.pos.next.core.exceptions

import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfoType
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.model.core.Field
import net.selsania.korona.pos.next.model.core.MessageKey

abstract class MissingInformationException :
    NextException {

    /**
     * Empty whenever a key-based constructor was used, so an empty list does not by itself mean
     * nothing is missing.
     */
    val missingFields: List<Field>
    /**
     * Keyed by exception instances; since Throwable keeps identity equality, lookups match only
     * the same instance, not an equal-looking one. Defaults to an empty map.
     */
    val prerequisites: Map<MissingInformationException, Boolean>

    /**
     * Uses MISSING_FIELDS as the key regardless of the field list, including when the list is
     * empty.
     */
    constructor(
        missingFields: List<Field>,
        prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
    ) : super(MessageKey.MISSING_FIELDS) {
        this.missingFields = missingFields
        this.prerequisites = prerequisites
    }

    constructor(
        messageKey: MessageKey,
        prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
    ) : super(
        messageKey
    ) {
        missingFields = emptyList()
        this.prerequisites = prerequisites
    }

    constructor(
        messageKey: MessageKey,
        cause: Throwable,
        prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
    ) : super(
        messageKey, cause
    ) {
        missingFields = emptyList()
        this.prerequisites = prerequisites
    }

    /**
     * Same constructor shapes as the base, with no extra data.
     */
    class Basic: MissingInformationException {
        constructor(
            missingFields: List<Field>,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(missingFields, prerequisites)

        constructor(
            messageKey: MessageKey,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(messageKey, prerequisites)

        constructor(
            messageKey: MessageKey,
            cause: Throwable,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(messageKey, cause, prerequisites)
    }

    /**
     * Shaped exactly like Basic; only the type differs, which is what lets handlers separate it
     * from Basic.
     */
    class Cashier: MissingInformationException {
        constructor(
            missingFields: List<Field>,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(missingFields, prerequisites)

        constructor(
            messageKey: MessageKey,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(messageKey, prerequisites)

        constructor(
            messageKey: MessageKey,
            cause: Throwable,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(messageKey, cause, prerequisites)
    }

    class Verification: MissingInformationException {

        /**
         * Assigned by every constructor, so it is never left unset.
         */
        val verification: CashierVerificationRequirement

        constructor(
            missingFields: List<Field>,
            verification: CashierVerificationRequirement,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(missingFields, prerequisites) {
            this.verification = verification
        }

        constructor(
            messageKey: MessageKey,
            verification: CashierVerificationRequirement,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(messageKey, prerequisites) {
            this.verification = verification
        }

        /**
         * Here the cause comes before the verification, whereas AdditionalInfo puts its type
         * before the cause; keep argument order in mind when switching between them.
         */
        constructor(
            messageKey: MessageKey,
            cause: Throwable,
            verification: CashierVerificationRequirement,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(messageKey, cause, prerequisites) {
            this.verification = verification
        }
    }

    class AdditionalInfo: MissingInformationException {

        /**
         * Required in every constructor alongside the field list or key.
         */
        val additionalInfoType: AdditionalInfoType

        constructor(
            missingFields: List<Field>,
            additionalInfoType: AdditionalInfoType,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(missingFields, prerequisites) {
            this.additionalInfoType = additionalInfoType
        }

        constructor(
            messageKey: MessageKey,
            additionalInfoType: AdditionalInfoType,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(messageKey, prerequisites) {
            this.additionalInfoType = additionalInfoType
        }

        constructor(
            messageKey: MessageKey,
            additionalInfoType: AdditionalInfoType,
            cause: Throwable,
            prerequisites: Map<MissingInformationException, Boolean> = emptyMap()
        ) : super(messageKey, cause, prerequisites) {
            this.additionalInfoType = additionalInfoType
        }
    }
}
