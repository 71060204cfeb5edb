/*
 * Converts an API POS profile into the app's PosProfile message model, filling defaults for every
 * absent value: missing flags become false, counts 0, texts empty and the theme CLASSIC.
 * Referenced external system calls are loaded from the master data database and converted to API
 * models. Lists of call references are resolved by resolveAndConvertCalls with one query per list.
 * A single unknown-number call is resolved by toUnknownNumberAction, which first looks in the
 * PosNext object cache and fills that cache when it loads the call.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.ModelReference
import java.util.UUID

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifierOrNull
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinDuration
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.app.message.PosProfile
import net.selsania.korona.pos.next.model.core.MessageKey

import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

import cloud.apiv3.model.ExternalSystemCall as ApiExternalSystemCall
import cloud.apiv3.model.PosProfile as ApiPosProfile

/**
 * Only the id is mandatory: a null id throws NextException with GENERAL_ERROR. posId is handed to
 * each device profile configuration, and posNext is used to resolve the external system call
 * lists.
 */
fun ApiPosProfile.toPosProfile(posId: UUID, posNext: PosNext): PosProfile {
    // Nullable flags use == true, so both null and false give false. Counts fall back to 0, so a
    // null invoicingReceiptCopies becomes 0. Device configurations that convert to null are
    // dropped, and turning both collections into sets removes equal entries.
    return PosProfile(
        id = (id ?: throw NextException(
            "No value was present for type ${UUID::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )).toKotlinUUID(),
        name = name.orEmpty(),
        number = number.orEmpty(),
        active = active == true,
        autoReceiptPrint = autoReceiptPrint == true,
        autoResetQuickAccessPad = autoResetQuickAccessPad == true,
        automaticCashierLogoutInterval = automaticCashierLogoutInterval?.toKotlinDuration(),
        automaticCashierLogoutLockCashier = automaticCashierLogoutLockCashier == true,
        automaticEndOfDayInterval = automaticEndOfDayInterval?.toKotlinDuration(),
        automaticPaymentFinalization = automaticPaymentFinalization == true,
        cashierPasswordRequired = cashierPasswordRequired == true,
        centInput = centInput == true,
        designateBalanceDifference = designateBalanceDifference == true,
        deviceProfileConfigurations = deviceProfileConfigurations?.mapNotNull { it.toDeviceProfileConfiguration(posId) }?.toSet().orEmpty(),
        digitalReceipt = digitalReceipt == true,
        digitalSignature = digitalSignature == true,
        easyRepeatProductEnabled = easyRepeatProductEnabled == true,
        endOfDayReportEnabled = endOfDayReportEnabled == true,
        endOfDayStatementAfterwards = endOfDayStatementAfterwards == true,
        externalSystemCallsOnBookDeliveryNote = externalSystemCallsOnBookDeliveryNote.resolveAndConvertCalls(posNext),
        externalSystemCallsOnBookFirstSale = externalSystemCallsOnBookFirstSale.resolveAndConvertCalls(posNext),
        externalSystemCallsOnBookReceipt = externalSystemCallsOnBookReceipt.resolveAndConvertCalls(posNext),
        externalSystemCallsOnLoginCashier = externalSystemCallsOnLoginCashier.resolveAndConvertCalls(posNext),
        externalSystemCallsOnLogoutCashier = externalSystemCallsOnLogoutCashier.resolveAndConvertCalls(posNext),
        externalSystemCallsOnOpenNonEmptyReceipt = externalSystemCallsOnOpenNonEmptyReceipt.resolveAndConvertCalls(posNext),
        externalSystemCallsOnRejectReceipt = externalSystemCallsOnRejectReceipt.resolveAndConvertCalls(posNext),
        externalSystemCallsOnReverseReceipt = externalSystemCallsOnReverseReceipt.resolveAndConvertCalls(posNext),
        externalSystemCallsOnTotalReceipt = externalSystemCallsOnTotalReceipt.resolveAndConvertCalls(posNext),
        externalSystemCallsOnVoidReceipt = externalSystemCallsOnVoidReceipt.resolveAndConvertCalls(posNext),
        forceClosedDrawer = forceClosedDrawer == true,
        invoicingReceiptCopies = invoicingReceiptCopies ?: 0,
        kioskMode = kioskMode == true,
        returnReasonMandatory = mandatoryReturnReason == true,
        masterDataRefreshInterval = masterDataRefreshInterval?.toKotlinDuration(),
        maxBalanceAttempts = maxBalanceAttempts ?: 0,
        orderNumberRequired = orderNumberRequired == true,
        paymentServiceConfigurations = paymentServiceConfigurations?.map { it.toPaymentServiceConfiguration() }?.toSet().orEmpty(),
        theme = (posTheme?.knownValue?.toTheme() ?: PosProfile.Theme.CLASSIC).let { theme ->
            EnumWrapper(theme.name, arrayOf(theme), PosProfile.Theme::class)
        },
        receiptLayoutConfiguration = receiptLayoutConfiguration?.toIdentifierOrNull(),
        reportFile = reportFile?.toIdentifierOrNull(),
        requirePaymentAmountInput = requirePaymentAmountInput == true,
        maxOneParkedReceipt = restrictToOneParkedReceipt == true,
        showOnlyBankNotesForDenomination = showBankNotesForPaymentDenominationOnly == true,
        showReceiptPrintButtonOnOpenedDrawer = showReceiptPrintButtonOnOpenedDrawer == true,
        tableServiceInterval = tableServiceInterval?.toKotlinDuration(),
        unknownNumberAction = toUnknownNumberAction(),
        wideScreenLayout = wideScreenLayout == true,
    )
}

/**
 * The when is exhaustive over the known enum constants. Values the API does not know arrive as a
 * null knownValue and never reach this function, so the caller falls back to CLASSIC.
 */
fun ApiPosProfile.PosThemeEnum.toTheme(): PosProfile.Theme = when (this) {
    ApiPosProfile.PosThemeEnum.CLASSIC -> PosProfile.Theme.CLASSIC
    ApiPosProfile.PosThemeEnum.FLAT -> PosProfile.Theme.FLAT
}

/**
 * HOLD_ON_WITH_DIALOG gives a ProductAction whose template product identifier may be null.
 * EXTERNAL_SYSTEM_CALL resolves the referenced call. Every other case, including a missing or
 * unrecognised value, gives a MessageAction carrying the PRODUCT_NOT_FOUND key as text.
 */
fun ApiPosProfile.toUnknownNumberAction(): PosProfile.UnknownNumberAction {
    val actionType = unknownNumberAction?.knownValue
    return when (actionType) {
        ApiPosProfile.UnknownNumberActionEnum.HOLD_ON_WITH_DIALOG -> {
            PosProfile.UnknownNumberAction.ProductAction(templateProduct?.toIdentifierOrNull())
        }

        ApiPosProfile.UnknownNumberActionEnum.EXTERNAL_SYSTEM_CALL -> {
            // This function has no PosNext parameter, so the instance is read from Bootstrap.
            val posNext = Bootstrap.posNext
            val callId = unknownNumberExternalSystemCall?.id
            val dao = ExternalSystemCall.dao
            // revision stays null when the reference or its id is absent. Otherwise the lookup
            // runs inside posNext.whenContains for the ApiExternalSystemCall class.
            val revision = callId?.let { notNullId ->
                posNext.whenContains(ApiExternalSystemCall::class) {
                    // Use the cached document if present, otherwise load it and put it into the cache
                    val cached = if (posNext.objectsToCache.containsKey(ApiExternalSystemCall::class)) {
                        // A cached entry that is not an ApiExternalSystemCall fails the safe cast
                        // and counts as a cache miss.
                        posNext.objectsToCache[ApiExternalSystemCall::class]
                            ?.getOrNull(notNullId) as? ApiExternalSystemCall
                    } else {
                        null
                    }
                    // On a miss the call is read by id from the master data database. It is stored
                    // only when a cache exists for the class and the result is non-null, so
                    // lookups that find nothing are not cached and are tried again next time.
                    cached ?: dao.getById(notNullId, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiExternalSystemCall::class)) {
                            val storedCache = posNext.objectsToCache[ApiExternalSystemCall::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(notNullId, computed)
                            }
                        }
                    }
                }
            }
            // The converted definition is turned back into an API model for the
            // ExternalSystemCallAction.
            val callDef = revision?.let { ExternalSystemCall.apiConverter(it, posNext, false) }
            // Any null along the chain throws, whether from a missing id or a call absent from the
            // database. With a missing id the message shows "null" in place of the id.
            val call = callDef?.toApiModel()
                ?: throw NextException(
                    "ExternalSystemCall ${unknownNumberExternalSystemCall?.id} not found",
                    MessageKey.GENERAL_ERROR
                )
            PosProfile.UnknownNumberAction.ExternalSystemCallAction(call)
        }

        else -> PosProfile.UnknownNumberAction.MessageAction(MessageKey.PRODUCT_NOT_FOUND.toString())
    }
}

/**
 * A null list is treated as empty, and references without an id are skipped.
 */
private fun List<ModelReference>?.resolveAndConvertCalls(
    posNext: PosNext
): List<net.selsania.korona.pos.next.model.app.message.ExternalSystemCall> {
    // The result follows the order of the query rows, not the order of the references. References
    // repeating an id match the same rows, so they produce no extra calls.
    return this
        .orEmpty()
        .mapNotNull { it.id }
        .let { ids ->
            ExternalSystemCall.run {
                // An empty id list returns at once without opening a database transaction.
                if (ids.isEmpty()) emptyList() else transaction(posNext.masterDataDatabase) {
                    // All ids are fetched in one query using IN. Rows whose stored document is
                    // null are dropped before conversion.
                    dao
                        .selectAll()
                        .where { dao.id inList ids.filterNotNull() }
                        .mapNotNull { it[dao.document] }
                        .map { revision ->
                            ExternalSystemCall.apiConverter(revision, posNext, false)
                        }
                }
            }
        }.map { it.toApiModel() }
}
