package net.selsania.korona.pos.next.posClient.components.dialog

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse

/**
 * All fields default to false or null, so VerificationDialog() is the empty value; callBack
 * receives the chosen AnswerVerificationAction.
 */
data class VerificationDialog(
    val state: Boolean = false,
    val action: AnswerVerificationAction? = null,
    val missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerVerificationAction.Information>>? = null,
    val callBack: ((AnswerVerificationAction) -> Unit)? = null,

    )
