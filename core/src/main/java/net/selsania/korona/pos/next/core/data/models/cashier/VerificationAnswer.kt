/*
 * Holds an answer to a verification as one of four closed variants, each keyed by a Reference id,
 * so a `when` over them can cover every case.
 */
package net.selsania.korona.pos.next.core.data.models.cashier

import java.time.OffsetDateTime
import net.selsania.korona.pos.next.core.data.models.Reference

sealed interface VerificationAnswer {
    val id: Reference

    /**
     * Stored as an OffsetDateTime, so it also carries a time and zone offset, not just a date.
     */
    data class DateOfBirth(override val id: Reference, val dateOfBirth: OffsetDateTime) :
        VerificationAnswer

    data class Answer(override val id: Reference, val answer: String) :
        VerificationAnswer

    data class Check(override val id: Reference, val check: Boolean) :
        VerificationAnswer

    data class Ok(override val id: Reference) :
        VerificationAnswer
}
