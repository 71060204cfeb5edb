/*
 * Turns an exception raised while handling a client message into websocket replies to the terminal
 * identified by posId. The ClientSendable.handleError entry hands action requests to the
 * ActionRequest overload, which chooses a reply by exception type. A missing-information exception
 * becomes a RequestMissingInformationResponse whose prerequisites are built recursively from the
 * exception's own prerequisite map. An incomplete operation sends a failure and then the current
 * transaction, and any other error sends a FailedActionResponse carrying the request's contextId.
 */
package net.selsania.korona.pos.next.app.backend.utils

import java.time.LocalDate
import java.util.UUID

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.minus
import kotlinx.datetime.toKotlinLocalDate
import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.core.exceptions.IncompleteTransactionOperationException
import net.selsania.korona.pos.next.core.exceptions.MissingInformationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.key
import net.selsania.korona.pos.next.model.app.message.ActionRequest
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.app.message.VerificationAnswer
import net.selsania.korona.pos.next.model.core.Field
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Falls back to a plain FailedActionResponse only for messages that are not action requests,
 * because the smart cast below picks the more specific ActionRequest overload.
 */
suspend fun ClientSendable.handleError(throwable: Throwable, posId: UUID) {
    if (this is ActionRequest) {
        // The return stops a second FailedActionResponse being sent after the ActionRequest
        // overload has already replied.
        handleError(throwable, posId)
        return
    }

    logger.error("", throwable)
    WebsocketPos.send(
        posId, FailedActionResponse(
                failureMessageKey = throwable.key().wrap(), debugMessage = throwable.message.orEmpty(), contextId = contextId
        )
    )
}

/**
 * The form the message handlers call: reports [throwable] for [actionRequest] to [posId].
 */
@JvmName("handleErrorOf")
suspend fun handleError(actionRequest: ClientSendable, throwable: Throwable, posId: UUID) =
    actionRequest.handleError(throwable, posId)

/**
 * Branches are tried in order and only the first matching exception type is handled, so each error
 * produces one reply path.
 */
suspend fun ActionRequest.handleError(throwable: Throwable, posId: UUID) {
    if (throwable is MissingInformationException) {
        // This is null when the request type has no missing-information form, and the code below
        // then falls back to a failure reply.
        val missingInformationAction = toMissingInformationAction(this, throwable)
        if (missingInformationAction != null) {
            // The top-level request is sent as optional, while each prerequisite carries its own
            // optional flag from the exception's map. Prerequisites that cannot be mapped are
            // dropped by mapNotNull.
            WebsocketPos.send(
                posId,
                RequestMissingInformationResponse(
                    contextId = contextId,
                    missingInformationAction = missingInformationAction,
                    optional = true,
                    prerequisites = throwable.prerequisites.entries.mapNotNull { it.toPrerequisite(contextId) },
                ),
            )
        } else {
            // Logged at warn level with the exception, because the client only receives a generic
            // failure for an unmappable request.
            logger.warn("MissingInformationException could not be mapped to any Action - posId: $posId", throwable)
            WebsocketPos.send(
                posId, FailedActionResponse(
                failureMessageKey = throwable.key().wrap(), debugMessage = throwable.message.orEmpty(), contextId = contextId
                )
            )
        }
    } else if (throwable is IncompleteTransactionOperationException) {
        // Handled separately because the client also needs the transaction state left behind by
        // the partial operation.
        throwable.handle(posId)
    } else if (throwable is NextException) {
        // Expected domain errors are logged at warn level with their key and stack trace. Unknown
        // throwables reach the error-level branch below.
        logger.warn("{} - posId: {}\n{}", throwable.key, posId, throwable.stackTraceToString())
        WebsocketPos.send(
            posId, FailedActionResponse(
                failureMessageKey = throwable.key().wrap(), debugMessage = throwable.message.orEmpty(), contextId = contextId
            )
        )
    } else {
        logger.error("", throwable)
        WebsocketPos.send(
            posId, FailedActionResponse(
                failureMessageKey = throwable.key().wrap(), debugMessage = throwable.message.orEmpty(), contextId = contextId
            )
        )
    }
}

/**
 * The failure is sent before the TransactionUpdate, so the client sees the error first and then
 * the corrected state. Both messages use an empty contextId instead of the original request's.
 */
suspend fun IncompleteTransactionOperationException.handle(posId: UUID) {
    logger.warn("Action could not be completed - posId: $posId", this)
    WebsocketPos.send(
        posId, FailedActionResponse(
                failureMessageKey = this.key().wrap(), debugMessage = message.orEmpty(), contextId = ""
        )
    )
    WebsocketPos.send(posId, TransactionUpdate("", transaction.toPosTransaction(posId)))
}

/**
 * The entry key is a nested missing-information exception, and its value decides whether it is
 * required. For example, an entry (Cashier, true) yields an AuthorizeCashierAction asking for the
 * PIN with optional = false. Any other exception subtype returns null and is dropped by the
 * caller.
 */
private fun Map.Entry<MissingInformationException, Boolean>.toPrerequisite(contextId: String): RequestMissingInformationResponse? {
    val action = when (val ex = key) {
        is MissingInformationException.Cashier -> {
            // The PIN is always listed here, unlike the top-level mapping, which lists it only
            // when PIN is among the missing fields.
            RequestMissingInformationResponse.AuthorizeCashierAction(
                missingInformation = listOf(
                    MissingInformation(RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN.wrap())
                ),
                action = AuthorizeCashierAction(contextId, "")
            )
        }
        is MissingInformationException.Verification -> {
            // The verification type chooses both the kind of input the client must supply and a
            // prefilled answer for the action template. The two when blocks must cover the same
            // four types.
            RequestMissingInformationResponse.AnswerVerificationAction(
                missingInformation = MissingInformation(
                    information = when (ex.verification.type) {
                        CashierVerificationRequirement.Type.YES_NO -> RequestMissingInformationResponse.AnswerVerificationAction.Information.CHECK
                        CashierVerificationRequirement.Type.AGE -> RequestMissingInformationResponse.AnswerVerificationAction.Information.DATE_OF_BIRTH
                        CashierVerificationRequirement.Type.OK -> RequestMissingInformationResponse.AnswerVerificationAction.Information.OK
                        CashierVerificationRequirement.Type.OPTION_SELECTION -> RequestMissingInformationResponse.AnswerVerificationAction.Information.ANSWER
                    }.wrap(),
                    options = ex.verification.answerOptions.toList(),
                    description = ex.verification.questionText
                ),
                action = AnswerVerificationAction(
                    contextId = contextId,
                    verificationReference = Reference.Id(ex.verification.id.toKotlinUUID()),
                    answer = when (ex.verification.type) {
                        CashierVerificationRequirement.Type.YES_NO -> VerificationAnswer.Check(true)
                        // The default birth date lies exactly requiredAge years before today, so
                        // requiredAge 18 gives a date 18 years back. A null requiredAge throws a
                        // NextException that is not caught inside this file's handlers.
                        CashierVerificationRequirement.Type.AGE -> VerificationAnswer.DateOfBirth(
                            LocalDate.now().toKotlinLocalDate().minus(
                                ex.verification.requiredAge ?: throw NextException(
                                    "No value was present for type ${Int::class.simpleName}.",
                                    MessageKey.GENERAL_ERROR
                                ),
                                DateTimeUnit.YEAR
                            )
                        )
                        CashierVerificationRequirement.Type.OK -> VerificationAnswer.Ok
                        // The selected option is left empty for the client to fill from the listed
                        // answerOptions.
                        CashierVerificationRequirement.Type.OPTION_SELECTION -> VerificationAnswer.Answer("")
                    }
                )
            )
        }
        is MissingInformationException.AdditionalInfo -> {
            // An empty options list is sent as null rather than as an empty list.
            RequestMissingInformationResponse.AnswerAdditionalInfoAction(
                missingInformation = MissingInformation(
                    information = RequestMissingInformationResponse.AnswerAdditionalInfoAction.Information.ANSWER.wrap(),
                    options = ex.additionalInfoType.options.takeIf { it.isNotEmpty() }
                ),
                action = AnswerAdditionalInfoAction(
                    contextId = contextId,
                    additionalInfoTypeReference = Reference.Id(ex.additionalInfoType.id.toKotlinUUID()),
                    answer = ""
                )
            )
        }
        else -> return null
    }
    // Recursion follows the nested exception's own prerequisites and stops when an exception has
    // none. The optional flag is the inverse of the map value.
    return RequestMissingInformationResponse(
        contextId = contextId,
        missingInformationAction = action,
        optional = !value,
        prerequisites = key.prerequisites.entries.mapNotNull { it.toPrerequisite(contextId) }
    )
}

/**
 * Only four request types have a missing-information form, and any other ActionRequest yields
 * null. The original request is embedded so the client can resend it once the information is
 * complete.
 */
private fun toMissingInformationAction(
    request: ActionRequest,
    exception: MissingInformationException,
): RequestMissingInformationResponse.MissingInformationAction? = when (request) {
    is AuthorizeCashierAction -> {
        RequestMissingInformationResponse.AuthorizeCashierAction(
            missingInformation = buildList {
                // When PIN is not among the missing fields, the list stays empty but the action is
                // still returned.
                if (Field.PIN in exception.missingFields) {
                    add(MissingInformation(RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN.wrap()))
                }
            },
            action = request
        )
    }
    is AddSaleBundleAction -> {
        RequestMissingInformationResponse.AddSaleBundleAction(
            missingInformation = buildList {
                // Entries keep the iteration order of missingFields, and any field other than
                // PRICE or SERIAL_NUMBERS is skipped without an entry.
                exception.missingFields.forEach { field ->
                    when (field) {
                        Field.PRICE -> {
                            add(MissingInformation(RequestMissingInformationResponse.AddSaleBundleAction.Information.PRICE.wrap()))
                        }
                        Field.SERIAL_NUMBERS -> {
                            add(MissingInformation(RequestMissingInformationResponse.AddSaleBundleAction.Information.SERIAL_NUMBERS.wrap()))
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }
            },
            action = request
        )
    }
    is AddAccountTransactionAction -> {
        RequestMissingInformationResponse.AddAccountTransactionAction(
            missingInformation = buildList {
                // Only SERIAL_NUMBERS is checked here, and any other missing field leaves the list
                // empty.
                if (Field.SERIAL_NUMBERS in exception.missingFields) {
                    add(MissingInformation(RequestMissingInformationResponse.AddAccountTransactionAction.Information.SERIAL_NUMBERS.wrap()))
                }
            },
            action = request
        )
    }
    is SwitchPosTransactionStateAction -> {
        // No missing-information list is passed for this request type, only the request itself.
        RequestMissingInformationResponse.SwitchPosTransactionStateAction(action = request)
    }
    else -> null
}
