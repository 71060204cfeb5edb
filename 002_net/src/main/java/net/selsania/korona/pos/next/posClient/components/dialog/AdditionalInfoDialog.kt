package net.selsania.korona.pos.next.posClient.components.dialog

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse

/**
 * Every field has a default, so the no-argument instance has state false and no action,
 * information, callback or optional flag.
 */
data class AdditionalInfoDialog(
    val state: Boolean = false,
    val action: AnswerAdditionalInfoAction? = null,
    val missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerAdditionalInfoAction.Information>>? = null,
    val callBack: ((AnswerAdditionalInfoAction?) -> Unit)? = null,
    val optional: Boolean? = null,
)
