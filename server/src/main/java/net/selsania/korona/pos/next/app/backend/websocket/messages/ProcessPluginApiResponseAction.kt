/*
 * Turns a plugin API response, received as a JSON string on a ProcessPluginApiResponseAction, into
 * work on the current sales transaction. Each decoded plugin action is either mapped to
 * ActionRequest messages, or carried out at once: through a manager resolved from Koin
 * (finalization calls, printing, end of day, opening a receipt by order number), through
 * Bootstrap.posNext, or by writing to the log. Mapped messages are collected in order as Results,
 * and item-level actions find their target through the modifier index map built by
 * toPluginApiRequest from the current transaction. A thrown exception stops the loop and is
 * reported through handleError. After the loop, the first failed Result is reported and nothing is
 * dispatched; only when every Result succeeded are the messages passed to handlePosMessage in
 * collection order, and work done at once is not undone by a later failure.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import cloud.apiv3.model.Voucher
import cloud.apiv3.store.dao.VoucherDao
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.uuid.toKotlinUUID
import net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.ModifierInformation
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.PluginApiRequestResult
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.convertToHTML
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.toExternalReference
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.toManualDiscount
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.toPluginApiRequest
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.toSubProductInfo
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.backend.websocket.handlePosMessage
import net.selsania.korona.pos.next.core.data.models.ExternalProducer
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.extensions.resolveByCoreReferenceOrNull
import net.selsania.korona.pos.next.model.app.message.ActionRequest
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.CancelAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.CancelExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.CancelPaymentAction
import net.selsania.korona.pos.next.model.app.message.CancelPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.CancelSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.CancelVoucherTransactionAction
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ManualDiscount
import net.selsania.korona.pos.next.model.app.message.ModifyAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.ModifyPaymentAction
import net.selsania.korona.pos.next.model.app.message.ModifyPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ModifySaleBundleAction
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.ProcessPluginApiResponseAction
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.RemoveCustomerAction
import net.selsania.korona.pos.next.model.app.message.RemoveCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.RemoveOrderNumberAction
import net.selsania.korona.pos.next.model.app.message.SetCustomerAction
import net.selsania.korona.pos.next.model.app.message.SetCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.SetOrderNumberAction
import net.selsania.korona.pos.next.model.app.message.SwitchAutomaticPrintingAction
import net.selsania.korona.pos.next.model.app.message.TopUpVoucherAction
import net.selsania.korona.pos.next.model.app.message.VerificationAnswer
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.CustomPrint
import org.koin.java.KoinJavaComponent

/**
 * Builds a failed Result carrying PLUGIN_API_ACTION_NOT_SUPPORTED and the action's simple class
 * name, without throwing. Because the failure is only stored, handle keeps converting the
 * remaining actions. The failure is noticed after the loop, where it stops dispatch of every
 * queued message of the response.
 */
private fun pluginApiActionNotSupported(
    action: PluginApiInterface.Action,
): Result<Nothing> {
    // Result is declared covariant, so this Result<Nothing> can be used directly as the
    // Result<ActionRequest> output in handle.
    return Result.failure(
        NextException(
            "Plugin API action ${action::class.simpleName} not supported",
            MessageKey.PLUGIN_API_ACTION_NOT_SUPPORTED
        )
    )
}

/**
 * Produces the temporary external references for an add or modify message: a new mutable copy of
 * the given map, plus the plugin's customData under the key "customData" when it is present.
 * Example: ({"a" to "1"}, "x") gives {"a" to "1", "customData" to "x"}, while a null customData
 * gives an unchanged copy. An existing "customData" entry is overwritten by the new value; the map
 * passed in is not changed because toMutableMap copies it.
 */
private fun handleCustomData(
    customData: String?,
    temporaryExternalReferences: Map<String, String>
): Map<String, String> {

    // Inside this initializer customData still names the String? parameter, not the map being
    // built, and the null check smart-casts it for put.
    val customData = temporaryExternalReferences.toMutableMap().apply {
        if (customData != null) {
            put("customData", customData)
        }
    }

    return customData
}

/**
 * Resolves the plugin's integer modifier to the ModifierInformation that toPluginApiRequest
 * recorded for it, and the modify and remove branches take its id and temporaryExternalReferences.
 * Unlike pluginApiActionNotSupported, a missing key throws, so the NextException catch in handle
 * ends the whole response and reports PLUGIN_API_ACTION_FAILED.
 */
private fun Map<Int, ModifierInformation>.handleModifier(
    action: PluginApiInterface.Action,
    modifier: Int
): ModifierInformation {

    // Example: if the map holds keys 0 and 1, modifier 2 finds nothing and the thrown message
    // names the action class and index 2.
    return this[modifier]
        ?: throw NextException(
            "Plugin API action ${action::class.simpleName} modifier ${modifier} not found",
            MessageKey.PLUGIN_API_ACTION_FAILED
        )
}

/**
 * Entry point for one plugin response. posId addresses error reports, end of day, printing and
 * dispatched messages; cashierId is used only when a receipt is opened by order number;
 * currentTransaction supplies the modifier references, the coupon items and the item lists
 * searched when removing. Every message is built with this.contextId. There is no return value:
 * outcomes reach the POS only through handlePosMessage or handleError.
 */
suspend fun ProcessPluginApiResponseAction.handle(
    posId: UUID,
    cashierId: UUID?,
    currentTransaction: SalesTransaction
) {

    // Decoding runs before the try, so malformed JSON leaves this function as an exception instead
    // of being reported through handleError.
    val pluginApiResponse = Bootstrap.json.decodeFromString<PluginApiInterface.Response>(response)
    // Insertion order is dispatch order. Some branches append several entries themselves before
    // the shared append at the end of the loop body.
    val responseActions = mutableListOf<Result<ActionRequest>>()

    try {

        // A null action list leaves responseActions empty, so the function ends without reporting
        // or dispatching anything.
        pluginApiResponse.actions?.forEach { action ->

            val pluginApiRequest: PluginApiRequestResult = currentTransaction.toPluginApiRequest()
            // The request, and with it this map, is rebuilt from currentTransaction for each
            // action. Messages queued by earlier actions have not been dispatched yet, so their
            // effects are not reflected in these indexes.
            val modifierReferences = pluginApiRequest.modifierReferences
            // Branches ending in return@forEach have already queued their messages or done their
            // work and skip the shared append below. Every other branch yields exactly one Result,
            // either a success or a failure.
            val output: Result<ActionRequest> = when (action) {
                is PluginApiInterface.AddAccountTransactionAction -> Result.success(
                    value = AddAccountTransactionAction(
                        contextId = this.contextId,
                        accountReference = Reference.Number(action.accountNumber),
                        amount = action.amount ?: throw NextException(
                            message = "No value was present for type ${BigDecimal::class.simpleName}.",
                            messageKey = MessageKey.GENERAL_ERROR
                        ),
                        serialNumbers = action.serialNumbers ?: listOf(),
                        infoTexts = action.infoTexts?.map {
                            // A null infoTexts list stays null rather than becoming empty, whereas
                            // serialNumbers above falls back to an empty list.
                            PosTransaction.InfoText(
                                text = it
                            )
                        },
                        temporaryExternalReferences = action.customData?.let { mapOf("customData" to it) },
                        externalReferences = action.customReferences.toExternalReference()
                    )
                )

                is PluginApiInterface.AddCouponItemAction -> Result.success(
                    value = AddExternalCouponAction(
                        contextId = this.contextId,
                        externalCouponNumber = action.number
                    )
                )

                is PluginApiInterface.AddPaymentAction -> Result.success(
                    value = AddPaymentAction(
                        contextId = this.contextId,
                        paymentMethodReference = Reference.Number(
                            action.paymentMethodNumber
                                ?: throw NextException(
                                    message = "No value was present for type ${String::class.simpleName}.",
                                    messageKey = MessageKey.GENERAL_ERROR
                                )
                        ),
                        amount = action.inputAmount,
                        temporaryExternalReferences = action.customData?.let { mapOf("customData" to it) },
                        externalReferences = action.customReferences.toExternalReference(),
                    )
                )

                is PluginApiInterface.AddReceiptProductionFinalizationCallAction -> {
                    // inject returns a lazy holder; reading value resolves the TransactionManager
                    // from the Koin scope named by Bootstrap.posNext.qualifier right away.
                    val manager = KoinJavaComponent
                        .inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier)
                        .value

                    // Registers the finalization call on the transaction immediately instead of
                    // queuing a message, with freshly generated ids and revision 0. Both numbers
                    // fall back to "1" when the plugin gives no id, and a missing systemUrl throws
                    // while the arguments are built, so nothing is registered. expectSuccess is
                    // true only when continueOnFailure is exactly false; true or null give false.
                    manager.addFinalizationCall(
                        call = ExternalProducer.ProducerFinalizationCall(
                            id = UUID.randomUUID(),
                            revision = 0L,
                            externalSystemCall = ExternalSystemCall.SystemUrl(
                                active = true,
                                connectTimeoutMillis = action.connectTimeoutMillis,
                                requestTimeoutMillis = action.readTimeoutMillis,
                                id = UUID.randomUUID(),
                                name = "FinalizationCall",
                                number = action.id ?: "1",
                                revision = 0,
                                login = action.login,
                                password = action.password,
                                url = action.systemUrl
                                    ?: throw NextException(
                                        message = "No value was present for type ${String::class.simpleName}.",
                                        messageKey = MessageKey.GENERAL_ERROR
                                    ),
                                deactivated = false,
                                customerDisplayUrl = null,
                                feedback = true
                            ),
                            active = true,
                            method = ExternalProducer.Method.EXTERNAL_SYSTEM_CALL,
                            triggerTime = Producer.TriggerTime.AFTER_PAYMENT,
                            name = "FinalizationCall",
                            number = action.id ?: "1",
                            state = Producer.ProducerState.INIT,
                            expectSuccess = action.continueOnFailure == false
                        ),
                        salesTransaction = currentTransaction
                    )

                    // Ends this action without adding an output; the loop moves on to the next
                    // action.
                    return@forEach
                }

                is PluginApiInterface.AddSaleAction -> Result.success(
                    value = AddSaleBundleAction(
                        contextId = this.contextId,
                        productReference = Reference.Number(action.recognitionCode),
                        price = action.price,
                        infoTexts = action.infoTexts?.map {
                            PosTransaction.InfoText(
                                text = it
                            )
                        },
                        quantity = action.quantity,
                        serialNumbers = action.serialNumbers ?: listOf(),
                        temporaryExternalReferences = action.customData?.let { mapOf("customData" to it) },
                        externalReferences = action.customReferences.toExternalReference(),
                        subProductSelections = action.bundledSales?.toSubProductInfo(),
                        manualDiscounts = action.discount.toManualDiscount()
                    )
                )

                is PluginApiInterface.AddVerificationResultsAction -> {

                    // Each verification result becomes its own AnswerVerificationAction, appended
                    // directly to responseActions; a null results list queues nothing.
                    action.results?.forEach { result ->
                        val answer: VerificationAnswer =
                            when {
                                // The conditions are tried in order, so a result with a
                                // dateOfBirth is sent as a date even when failed or finishTime is
                                // also set.
                                result.dateOfBirth != null -> {
                                    // The Instant becomes a calendar date in the server's default
                                    // time zone, so the date sent depends on that zone.
                                    VerificationAnswer.DateOfBirth(
                                        dateOfBirth = (
                                            result.dateOfBirth
                                                ?: throw NextException(
                                                    message = "No value was present for type ${Instant::class.simpleName}.",
                                                    messageKey = MessageKey.GENERAL_ERROR
                                                )
                                            )
                                            .toLocalDateTime(TimeZone.currentSystemDefault())
                                            .date
                                    )
                                }
                                result.failed != null -> {
                                    // The answer is the negation of failed: failed = true is sent
                                    // as Check(false), and failed = false as Check(true).
                                    VerificationAnswer.Check(
                                        !(
                                            result.failed
                                                ?: throw NextException(
                                                    message = "No value was present for type ${Boolean::class.simpleName}.",
                                                    messageKey = MessageKey.GENERAL_ERROR
                                                )
                                            )
                                    )
                                }
                                // Reached only when dateOfBirth and failed are both null and a
                                // finish time is present.
                                result.finishTime != null -> {
                                    VerificationAnswer.Ok
                                }
                                else -> {
                                    // With none of the three fields set, the selected option is
                                    // sent as the answer, or an empty string when there is none.
                                    VerificationAnswer.Answer(answer = result.selectedOption ?: "")
                                }
                            }
                        // A result without a requirement is sent with an empty reference number.
                        responseActions += Result.success(
                            value = AnswerVerificationAction(
                                contextId = this.contextId,
                                verificationReference = Reference.Number(
                                    number = result.requirement?.number ?: ""
                                ),
                                answer = answer
                            )
                        )
                    }

                    return@forEach
                }

                is PluginApiInterface.AddVoucherTransactionAction -> {

                    // Top up the voucher if it already exists, otherwise create it
                    val existingVoucher: Voucher? = action.voucherNumber?.let {
                        // Looks the voucher up by its number in the store behind
                        // Bootstrap.posNext. A null voucherNumber skips the lookup, so a voucher
                        // is created.
                        Bootstrap.posNext.resolveByCoreReferenceOrNull(
                            reference = net.selsania.korona.pos.next.core.data.models.Reference.Number(it),
                            dao = VoucherDao
                        )
                    }

                    // A voucher found in the store is topped up by balance; a missing balance
                    // gives a top-up of zero.
                    if (existingVoucher != null) {
                        responseActions += Result.success(
                            value = TopUpVoucherAction(
                                contextId = this.contextId,
                                voucherReference = Reference.Number(
                                    number = action.voucherNumber
                                        ?: throw NextException(
                                            message = "No value was present for type ${String::class.simpleName}.",
                                            messageKey = MessageKey.GENERAL_ERROR
                                        )
                                ),
                                amount = action.balance ?: BigDecimal.ZERO
                            )
                        )
                    } else {
                        // Otherwise a voucher is created from voucherDefinitionNumber with
                        // balance, or zero, and voucherNumber, which may be null here.
                        responseActions += Result.success(
                            value = CreateVoucherAction(
                                contextId = this.contextId,
                                voucherConfigurationReference = Reference.Number(action.voucherDefinitionNumber),
                                amount = action.balance ?: BigDecimal.ZERO,
                                voucherNumber = action.voucherNumber
                            )
                        )
                    }

                    return@forEach
                }

                is PluginApiInterface.CallExternalSystemAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.CallExternalSystemByNumberAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.CancelCurrentReceiptAction -> Result.success(
                    value = CancelPosTransactionAction(
                        contextId = this.contextId,
                    )
                )

                is PluginApiInterface.CancelVoucherAction -> Result.success(
                    value = CancelVoucherTransactionAction(
                        contextId = this.contextId,
                        voucherTransactionId = action.uid
                    )
                )

                is PluginApiInterface.ClearCurrentReceiptAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.DebitVoucherAction -> Result.success(
                    value = RedeemVoucherAction(
                        contextId = this.contextId,
                        voucherReference = Reference.Number(action.voucherNumber),
                        amount = action.amount ?: throw NextException(
                            message = "No value was present for type ${BigDecimal::class.simpleName}.",
                            messageKey = MessageKey.GENERAL_ERROR
                        )
                    )
                )

                is PluginApiInterface.DisplayMessageAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.FinishCurrentReceiptAction -> Result.success(
                    value = FinishPosTransactionAction(
                        contextId = this.contextId
                    )
                )

                is PluginApiInterface.LogJournalAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.LogMessageAction -> {
                    // Writes the plugin's text to the server log at the matching level; a null
                    // level logs nothing. No message is queued either way.
                    when (action.level) {
                        null -> Unit
                        PluginApiInterface.MessageImportanceLevel.ERROR -> logger.error(
                            action.text
                        )
                        PluginApiInterface.MessageImportanceLevel.INFO -> logger.info(action.text)
                        PluginApiInterface.MessageImportanceLevel.WARN -> logger.warn(action.text)
                    }

                    return@forEach
                }

                is PluginApiInterface.ModifyAccountTransactionAction -> {

                    // The modifier resolves to the account transaction's id. handleCustomData
                    // starts from that item's existing temporary references, so entries other than
                    // "customData" are kept.
                    val modifier = modifierReferences.handleModifier(
                        action = action,
                        modifier = action.modifier
                    )

                    Result.success(
                        value = ModifyAccountTransactionAction(
                            contextId = this.contextId,
                            accountTransactionId = modifier.id.toKotlinUUID(),
                            amount = action.amount,
                            serialNumbers = action.serialNumbers,
                            infoTexts = action.infoTexts?.map {
                                PosTransaction.InfoText(
                                    text = it
                                )
                            },
                            temporaryExternalReferences = handleCustomData(
                                customData = action.customData,
                                temporaryExternalReferences = modifier.temporaryExternalReferences
                            ),
                            externalReferences = action.customReferences.toExternalReference()
                        )
                    )
                }

                is PluginApiInterface.ModifyPaymentAction -> {

                    // The payment to change is found the same way; only its references change, and
                    // no amount is passed.
                    val modifier = modifierReferences.handleModifier(
                        action = action,
                        modifier = action.modifier
                    )

                    Result.success(
                        value = ModifyPaymentAction(
                            contextId = this.contextId,
                            paymentId = modifier.id.toKotlinUUID(),
                            temporaryExternalReferences = handleCustomData(
                                customData = action.customData,
                                temporaryExternalReferences = modifier.temporaryExternalReferences
                            ),
                            externalReferences = action.customReferences.toExternalReference()
                        )
                    )
                }

                is PluginApiInterface.ModifyReceiptAction -> {

                    // The SwitchAutomaticPrintingAction is appended at once, and this branch's
                    // ModifyPosTransactionAction only after the when, so the printing switch is
                    // dispatched first. A null forcePrinting queues no switch.
                    action.forcePrinting?.let {
                        responseActions.add(
                            SwitchAutomaticPrintingAction(
                                contextId = this.contextId,
                                automaticPrinting = it
                            ).let(Result.Companion::success)
                        )
                    }

                    // Here the customData merge starts from the transaction-level temporary
                    // references of the request, not from a modifier's.
                    Result.success(
                        value = ModifyPosTransactionAction(
                            contextId = this.contextId,
                            infoTexts = action.infoTexts?.map {
                                PosTransaction.InfoText(
                                    text = it
                                )
                            },
                            temporaryExternalReferences = handleCustomData(
                                customData = action.customData,
                                temporaryExternalReferences = pluginApiRequest.transaction.temporaryExternalReferences
                            ),
                            externalReferences = action.customReferences.toExternalReference(),
                            manualDiscounts = action.discount.toManualDiscount()
                        )
                    )
                }

                is PluginApiInterface.ModifySaleAction -> {

                    // quantity, price and serialNumbers are passed as given, nulls included, while
                    // customData is merged into the sale's existing temporary references.
                    val modifier = modifierReferences.handleModifier(
                        action = action,
                        modifier = action.modifier
                    )

                    Result.success(
                        value = ModifySaleBundleAction(
                            contextId = this.contextId,
                            saleBundleId = modifier.id.toKotlinUUID(),
                            quantity = action.quantity,
                            price = action.price,
                            infoTexts = action.infoTexts?.map {
                                PosTransaction.InfoText(
                                    text = it
                                )
                            },
                            serialNumbers = action.serialNumbers,
                            temporaryExternalReferences = handleCustomData(
                                customData = action.customData,
                                temporaryExternalReferences = modifier.temporaryExternalReferences
                            ),
                            externalReferences = action.customReferences.toExternalReference(),
                            manualDiscounts = action.discount.toManualDiscount()
                        )
                    )
                }

                is PluginApiInterface.OpenReceiptByOrderNumberAction -> {
                    // Opens the receipt with the given order number at once and queues nothing.
                    // The POS id is taken from currentTransaction rather than from the posId
                    // parameter.
                    val coreTransactionManager = KoinJavaComponent
                        .inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier)
                        .value

                    coreTransactionManager.openSalesTransaction(
                        posId = currentTransaction.pos.id,
                        cashierId = cashierId,
                        salesTransaction = currentTransaction,
                        orderNumber = action.orderNumber
                    )

                    return@forEach
                }

                is PluginApiInterface.PayCurrentReceiptAction -> Result.success(
                    value = AddPaymentAction(
                        contextId = this.contextId,
                    )
                )

                is PluginApiInterface.PerformEndOfDayAction -> {
                    // Runs the end-of-day statement for posId at once with an empty custom data
                    // map; nothing is queued.
                    val manager = KoinJavaComponent
                        .inject<EndOfDayStatementManager>(EndOfDayStatementManager::class.java, Bootstrap.posNext.qualifier)
                        .value

                    manager.executeEndOfDayStatement(
                        posId = posId,
                        customData = emptyMap()
                    )

                    return@forEach
                }

                is PluginApiInterface.PrintMessageAction -> {
                    // Renders the action to HTML for posId and sends it as a CustomPrint at once,
                    // with considerAutomaticPrinting set to false; nothing is queued.
                    val manager = KoinJavaComponent
                        .inject<DeviceManager>(DeviceManager::class.java, Bootstrap.posNext.qualifier)
                        .value

                    manager.printAsync(
                        posId = posId,
                        printObject = CustomPrint(
                            body = action.convertToHTML(
                                posId = posId,
                                posNext = Bootstrap.posNext
                            )
                        ),
                        considerAutomaticPrinting = false
                    )

                    return@forEach
                }

                is PluginApiInterface.ProduceDirectAction -> {

                    // ProduceDirectAction expands into several messages queued in a fixed order:
                    // account transactions, customer, sales, customer group, vouchers, then a
                    // receipt modification. Each account transaction carries the action-level
                    // customData, not data of its own, and a missing amount throws.
                    action.accountTransactions?.forEach { accountTransaction ->

                        responseActions += Result.success(
                            value = AddAccountTransactionAction(
                                contextId = this.contextId,
                                accountReference = Reference.Number(
                                    number = accountTransaction.accountNumber
                                ),
                                amount = accountTransaction.amount ?: throw NextException(
                                    message = "No value was present for type ${BigDecimal::class.simpleName}.",
                                    messageKey = MessageKey.GENERAL_ERROR
                                ),
                                serialNumbers = accountTransaction.serialNumbers,
                                temporaryExternalReferences = handleCustomData(
                                    customData = action.customData,
                                    temporaryExternalReferences = emptyMap()
                                ),
                                infoTexts = accountTransaction.infoTexts?.map {
                                    PosTransaction.InfoText(
                                        text = it
                                    )
                                }
                            )
                        )
                    }

                    // A customer without a number is referenced by an empty string.
                    action.customer?.let {
                        responseActions += Result.success(
                            value = SetCustomerAction(
                                contextId = this.contextId,
                                customerReference = Reference.Number(
                                    number = it.number ?: ""
                                )
                            )
                        )
                    }

                    // Each sale carries its own customData but the action-level customReferences.
                    action.sales?.forEach { sale ->

                        responseActions += Result.success(
                            value = AddSaleBundleAction(
                                contextId = this.contextId,
                                productReference = Reference.Number(
                                    number = sale.recognitionCode
                                ),
                                price = sale.price,
                                quantity = sale.quantity,
                                infoTexts = sale.infoTexts?.map {
                                    PosTransaction.InfoText(
                                        text = it
                                    )
                                },
                                externalReferences = action.customReferences.toExternalReference(),
                                serialNumbers = sale.serialNumbers,
                                temporaryExternalReferences = handleCustomData(
                                    customData = sale.customData,
                                    temporaryExternalReferences = emptyMap()
                                ),
                                manualDiscounts = sale.discount?.let {
                                    // Builds at most one manual discount per sale. The label
                                    // defaults to "Discount" and the amount is required; percent
                                    // == true selects RELATIVE, while false or null selects
                                    // ABSOLUTE. Example: amount 10 with percent true and no label
                                    // gives a RELATIVE discount of 10 labelled "Discount".
                                    listOf(
                                        ManualDiscount(
                                            label = it.label ?: "Discount",
                                            operand = it.amount
                                                ?: throw NextException(
                                                    message = "No value was present for type ${BigDecimal::class.simpleName}.",
                                                    messageKey = MessageKey.GENERAL_ERROR
                                                ),
                                            discountType = (
                                                if (it.percent == true) {
                                                    ManualDiscount.DiscountType.RELATIVE
                                                } else {
                                                    ManualDiscount.DiscountType.ABSOLUTE
                                                }
                                                ).let { discountType ->
                                                EnumWrapper(
                                                    discountType.name,
                                                    arrayOf(discountType),
                                                    ManualDiscount.DiscountType::class
                                                )
                                            },
                                            level = it.level,
                                        )
                                    )
                                },
                            )
                        )
                    }

                    // Queued only when a group number is given; this action never removes a
                    // customer group.
                    action.customerGroupNumber?.let {
                        responseActions += Result.success(
                            value = SetCustomerGroupAction(
                                contextId = this.contextId,
                                customerGroupReference = Reference.Number(
                                    number = it
                                )
                            )
                        )
                    }

                    // Vouchers here are always created, never topped up as in
                    // AddVoucherTransactionAction. A missing definition number becomes an empty
                    // reference, and a missing balance becomes zero.
                    action.voucherTransactions?.forEach { voucher ->

                        responseActions += Result.success(
                            value = CreateVoucherAction(
                                contextId = this.contextId,
                                voucherConfigurationReference = Reference.Number(
                                    number = voucher.voucherDefinitionNumber ?: ""
                                ),
                                amount = voucher.balance ?: BigDecimal.ZERO,
                                voucherNumber = voucher.voucherNumber
                            )
                        )
                    }

                    // listOfNotNull checks presence only, so an empty but non-null infoTexts list
                    // still queues the modification.
                    if (
                        listOfNotNull(
                            action.infoTexts,
                            action.customData,
                            action.customReferences
                        ).isNotEmpty()
                    ) {
                        // No existing temporary references are merged on this path, so the map
                        // holds at most the "customData" entry.
                        responseActions += Result.success(
                            value = ModifyPosTransactionAction(
                                contextId = this.contextId,
                                infoTexts = action.infoTexts?.map {
                                    PosTransaction.InfoText(
                                        text = it
                                    )
                                },
                                temporaryExternalReferences = handleCustomData(
                                    customData = action.customData,
                                    temporaryExternalReferences = emptyMap()
                                ),
                                externalReferences = action.customReferences.toExternalReference()
                            )
                        )
                    }

                    return@forEach
                }

                is PluginApiInterface.RemoveCouponItemsAction -> {

                    // first throws NoSuchElementException when no coupon item has this external
                    // number. That falls into the generic catch and is reported as "failed to
                    // transform"; if several match, only the first is cancelled.
                    val itemReference = currentTransaction.couponItems.first {
                        it.coupon.externalCouponNumber == action.number
                    }.id

                    Result.success(
                        value = CancelExternalCouponAction(
                            contextId = this.contextId,
                            couponItemId = itemReference.toKotlinUUID()
                        )
                    )
                }

                is PluginApiInterface.RemoveReceiptItemAction -> {

                    // A missing modifier throws here, before the map lookup.
                    val modifier = modifierReferences.handleModifier(
                        action = action,
                        modifier = action.modifier
                            ?: throw NextException(
                                message = "No value was present for type ${Int::class.simpleName}.",
                                messageKey = MessageKey.GENERAL_ERROR
                            )
                    )
                    // The resolved id is searched in the four item lists of the current
                    // transaction to choose the matching cancel message.
                    val modifierIsSale = currentTransaction.sales.any {
                        it.id == modifier.id
                    }
                    val modifierIsAccountTransaction = currentTransaction.accountTransactions.any {
                        it.id == modifier.id
                    }
                    val modifierIsPayment = currentTransaction.payments.any {
                        it.id == modifier.id
                    }
                    val modifierIsVoucher = currentTransaction.voucherTransactions.any {
                        it.id == modifier.id
                    }

                    when {
                        // The cases are tried in this order, so an id present in several lists is
                        // cancelled as a sale first.
                        modifierIsSale -> CancelSaleBundleAction(
                            contextId = this.contextId,
                            saleBundleId = modifier.id.toKotlinUUID()
                        ).let(Result.Companion::success)
                        modifierIsAccountTransaction -> CancelAccountTransactionAction(
                            contextId = this.contextId,
                            accountTransactionId = modifier.id.toKotlinUUID()
                        ).let(Result.Companion::success)
                        modifierIsPayment -> CancelPaymentAction(
                            contextId = this.contextId,
                            paymentId = modifier.id.toKotlinUUID()
                        ).let(Result.Companion::success)
                        modifierIsVoucher -> CancelVoucherTransactionAction(
                            contextId = this.contextId,
                            voucherTransactionId = modifier.id.toKotlinUUID()
                        ).let(Result.Companion::success)
                        else -> Result.failure(
                            NextException(
                                message = "Plugin API action failed to transform (RemoveReceiptItemAction reference not found)",
                                messageKey = MessageKey.PLUGIN_API_ACTION_FAILED
                            )
                        )
                    }
                }

                is PluginApiInterface.RemoveReceiptProductionFinalizationCallAction -> {
                    // Removes the finalization call by number at once; a missing id is passed as
                    // an empty string.
                    val manager = KoinJavaComponent
                        .inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier)
                        .value

                    manager.removeFinalizationCall(
                        finalizationCallNumber = action.id ?: "",
                        salesTransaction = currentTransaction
                    )

                    return@forEach
                }

                is PluginApiInterface.RunFiscalizationSetupAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.SetAdditionalReceiptInfoAction -> Result.success(
                    value = AnswerAdditionalInfoAction(
                        contextId = this.contextId,
                        additionalInfoTypeReference = Reference.Number(
                            number = action.additionalReceiptInfoTypeNumber ?: ""
                        ),
                        answer = action.info ?: ""
                    )
                )

                is PluginApiInterface.SetCustomerDisplayMediaUrlAction ->
                    pluginApiActionNotSupported(
                        action = action
                    )

                is PluginApiInterface.SetInputLineAction ->
                    pluginApiActionNotSupported(
                        action = action
                    )

                is PluginApiInterface.SetReceiptCustomerAction -> Result.success(
                    value = action.customer?.number?.let {
                        SetCustomerAction(
                            contextId = this.contextId,
                            customerReference = Reference.Number(
                                number = it
                            )
                        )
                    } ?: RemoveCustomerAction(
                        contextId = this.contextId
                    )
                )

                is PluginApiInterface.SetReceiptCustomerGroupAction -> Result.success(
                    value = action.customerGroupNumber?.let {
                        SetCustomerGroupAction(
                            contextId = this.contextId,
                            customerGroupReference = Reference.Number(
                                number = it
                            )
                        )
                    } ?: RemoveCustomerGroupAction(
                        contextId = this.contextId
                    )
                )

                is PluginApiInterface.SetReceiptFinishBlockingIndicatorAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.SetReceiptOrderNumberAction -> Result.success(
                    value = action.orderNumber?.let {
                        SetOrderNumberAction(
                            contextId = this.contextId,
                            orderNumber = it
                        )
                    } ?: RemoveOrderNumberAction(
                        contextId = this.contextId
                    )
                )

                is PluginApiInterface.SetReceiptPaymentBlockingIndicatorAction ->
                    pluginApiActionNotSupported(
                        action = action
                    )

                is PluginApiInterface.ShowButtonsAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.ShowWebPageAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.SwitchButtonBadgesAction -> pluginApiActionNotSupported(
                    action = action
                )

                is PluginApiInterface.SyncMasterDataAction -> {

                    // Refreshes the cloud API store at once; nothing is queued.
                    Bootstrap.posNext.updateCloudApiStore()

                    return@forEach
                }

                is PluginApiInterface.SetReceiptUseDualPriceGroupAction -> {
                    pluginApiActionNotSupported(
                        action = action
                    )
                }

            }

            // Reached only by branches that produced a Result, which is appended after any entries
            // the branch added itself.
            responseActions.add(
                element = output
            )
        }
    } catch (
        @Suppress("TooGenericExceptionCaught")
        e: NextException
    ) {
        // NextExceptions thrown by the branches, such as a missing required value or an unknown
        // modifier, go to handleError unchanged. Messages queued so far are dropped, while work
        // already done at once stays done.
        logger.error("Plugin API action failed", e)

        this.handleError(
            throwable = e,
            posId = posId
        )

        return
    } catch (e: Exception) {
        // Any other exception is logged with its cause, but the POS receives only a generic
        // PLUGIN_API_ACTION_FAILED exception.
        logger.error("Plugin API action failed to transform", e)

        this.handleError(
            throwable = NextException(
                message = "Plugin API action failed to transform",
                messageKey = MessageKey.PLUGIN_API_ACTION_FAILED
            ),
            posId = posId
        )

        return
    }

    // Only the first failure in queue order is reported, and every successful message of the
    // response is discarded with it.
    responseActions
        .firstOrNull { it.isFailure }
        ?.exceptionOrNull()
        ?.let { exception ->

            this.handleError(
                throwable = exception,
                posId = posId
            )

            return
        }

    // Every Result succeeded at this point, so each message goes to handlePosMessage for posId in
    // the order it was queued.
    responseActions.forEach { action ->

        action.onSuccess {
            handlePosMessage(
                message = it,
                posId = posId
            )
        }
    }
}
