/*
 * Converts a message-layer verification answer into the core VerificationAnswer. It maps the
 * reference and picks the matching core subtype for each of the four answer variants.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

import kotlinx.datetime.toJavaLocalDate

import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.cashier.VerificationAnswer
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.VerificationAnswer as MessageVerificationAnswer

fun AnswerVerificationAction.toCoreVerificationAnswer(): VerificationAnswer {
    val id: Reference = verificationReference.toCoreReference()
    // The when is used as an expression without an else branch, so it must stay exhaustive. A new
    // answer variant will not compile until it is handled here.
    return when (val content = answer) {
        is MessageVerificationAnswer.Answer -> VerificationAnswer.Answer(id, content.answer)
        is MessageVerificationAnswer.Check -> VerificationAnswer.Check(id, content.check)
        is MessageVerificationAnswer.DateOfBirth -> VerificationAnswer.DateOfBirth(
            id,
            OffsetDateTime.of(content.dateOfBirth.toJavaLocalDate(), LocalTime.MIDNIGHT, ZoneOffset.UTC),
        )
        is MessageVerificationAnswer.Ok -> VerificationAnswer.Ok(id)
    }
}
