package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse

/**
 * Carries both the request's missing-information action and the verification answer type; the
 * default instance is a hidden dialog with every field null.
 */
data class VerificationDialog(
    val state: Boolean = false,
    val missingInformationAction: RequestMissingInformationResponse.MissingInformationAction? = null,
    val targetAction: AnswerVerificationAction? = null,
    val missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerVerificationAction.Information>>? = null,
    val callBack: ((AnswerVerificationAction) -> Unit)? = null
)
