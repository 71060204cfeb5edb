package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse

/**
 * The default instance is a hidden dialog with no action, information or callback; optional is a
 * nullable Boolean, so null stays distinct from false.
 */
data class AdditionalInfoDialog(
    val state: Boolean = false,
    val action: AnswerAdditionalInfoAction? = null,
    val missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerAdditionalInfoAction.Information>>? = null,
    val callBack: ((AnswerAdditionalInfoAction) -> Unit)? = null,
    val optional: Boolean? = null
)
