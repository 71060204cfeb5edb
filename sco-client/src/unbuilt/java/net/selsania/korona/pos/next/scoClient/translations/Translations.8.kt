/*
 * Bundles a fixed set of texts into one immutable value that the rest of the client can pass
 * around and replace as a whole. Most of its 232 properties are plain strings. Six are functions
 * that build a text, or in one case an optional character, from arguments: a Boolean, one or two
 * strings, a SettingsCategory, or an Int plus a Boolean. One more property groups further texts in
 * an ErrorMessages value. Equality, copy, toString and destructuring come from the data class,
 * while the hash is written out by hand below and combines every constructor property in
 * declaration order.
 */
package net.selsania.korona.pos.next.scoClient.translations

/**
 * Every parameter is required and none has a default, so each construction site must supply all
 * 232 values. Because so many neighbouring parameters share the String type, a positional call
 * that swaps two of them still compiles; named arguments keep the mapping visible, and copy with
 * named arguments changes single texts. The generated equals compares each property with that
 * property's own equals. Strings compare by content, errorMessages by whatever ErrorMessages
 * defines, and function-typed properties by the function object rather than by its output. Two
 * instances built from separately created lambdas that return identical texts can therefore
 * compare unequal.
 */
data class Translations(
    val accountTransactionSerialNumber: String,
    val actions: String,
    val addTemplate: String,
    val addTemplateFailed: String,
    val additionalInfo: String,
    val amount: String,
    val answer: String,
    val assortment: String,
    val attendantLogin: String,
    val attendantLoginMessage: String,
    val automaticPrinting: (Boolean) -> String,
    val back: String,
    val book: String,
    val bookedTransactions: String,
    val cancel: String,
    val cancelReceipt: String,
    val cash: String,
    val cashDrawerOpen: String,
    val cashDrawerOpenPleaseClose: String,
    val cashier: String,
    val cashierLogin: String,
    val category: String,
    val clear: String,
    val codes: String,
    val comment: String,
    val company: String,
    val confirm: String,
    val confirmRemoveSelectedTemplate: String,
    val confirmReplaceCurrentLocalTemplate: String,
    val confirmReplaceCurrentOnlineTemplate: String,
    val confirmResetPos: String,
    val connect: String,
    val connectByScanningQrCode: String,
    val connectedDevises: String,
    val creationTime: String,
    val creditAuthorizationTerminalMessage: String,
    val currencyDivider: String,
    val currencySymbol: String,
    val currentLanguage: String,
    val currentLanguageTag: String,
    val customer: String,
    val customerDisplay: String,
    val customerDisplayStatus: (Boolean) -> String,
    val customerGroupShort: String,
    val customerOrders: String,
    val customers: String,
    val dark: String,
    val date: String,
    val dateOfBirthMessage: (String, String) -> String,
    val deny: String,
    val edit: String,
    val embeddedTemplate: String,
    val endOfDay: String,
    val endOfDayFailed: String,
    val endOfDayStarted: String,
    val endOfDaySuccess: String,
    val english: String,
    val error: String,
    val errorMessages: ErrorMessages,
    val connecting: String,
    val establishingConnection: String,
    val externalCoupon: String,
    val externalCouponNumber: String,
    val findServer: String,
    val followInstructionsPayment: String,
    val fullScreen: String,
    val functions: String,
    val german: String,
    val gettingStarted: String,
    val input: String,
    val itemPrice: String,
    val itemSerialNumber: String,
    val keyByNativeKeyCode: (Int, Boolean) -> Char?,
    val kiosk: String,
    val language: String,
    val light: String,
    val localTemplate: String,
    val login: String,
    val logoutCashier: String,
    val manualDiscount: String,
    val masterDataSync: String,
    val masterDataSyncFailure: String,
    val masterDataSyncStarted: String,
    val masterDataSyncSuccess: String,
    val masterDataUpdateStarted: String,
    val name: String,
    val no: String,
    val noButtonConfiguration: String,
    val noConnectedDevises: String,
    val noConnection: String,
    val noCustomerDisplayConfiguration: String,
    val noPosProfileConfiguration: String,
    val noPosProfileSelected: String,
    val noPosServerFound: String,
    val notImplemented: String,
    val number: String,
    val numbers: String,
    val ok: String,
    val onlineTemplate: String,
    val organizationalUnit: String,
    val organizationalUnitShort: String,
    val parkReceipt: String,
    val parkedTransactions: String,
    val password: String,
    val pay: String,
    val phone: String,
    val setupKoronaPosNext: String,
    val enterKoronaStudioBaseUrl: String,
    val applicationPort: String,
    val applicationName: String,
    val cashierRequired: String,
    val enterKoronaStudioCredentials: String,
    val koronaStudioAccountId: String,
    val koronaStudioApiUser: String,
    val koronaStudioApiPassword: String,
    val showPassword: String,
    val hidePassword: String,
    val welcomeToKoronaPosNext: String,
    val startSetup: String,
    val pickupTime: String,
    val pin: String,
    val pleaseBookFirstProduct: String,
    val pleaseEnterScoTemplateUrl: String,
    val pointOfSale: String,
    val posProfileChangedTo: (String) -> String,
    val posProfiles: String,
    val posSerialNumber: String,
    val posServerIpAddress: String,
    val print: String,
    val products: String,
    val readyForPickup: String,
    val rebootDialogConfirm: String,
    val rebootDialogMessage: String,
    val rebootDialogTitle: String,
    val receipt: String,
    val receiptCanceled: String,
    val refreshMasterData: String,
    val remove: String,
    val removeTemplate: String,
    val replace: String,
    val requiresAmount: String,
    val requiresSerialNumber: String,
    val resetPos: String,
    val returnItem: String,
    val returnToSco: String,
    val reverse: String,
    val scanCode: String,
    val scoTemplateDownloadUrl: String,
    val scoTemplateDownloadUrlNotValid: String,
    val scoTemplateNowUsingDefault: String,
    val scoTemplateNowUsingLocal: String,
    val scoTemplateResetToDefault: String,
    val scoTemplateUpdateError: String,
    val scoTemplateUpdateSuccess: String,
    val scoTemplateUseLocal: String,
    val screen: String,
    val select: String,
    val selectBirthday: String,
    val selectPosProfile: String,
    val addLocalTemplate: String,
    val serialNumber: String,
    val settings: String,
    val settingsCategory: (SettingsCategory) -> String,
    val showLess: String,
    val showMore: String,
    val signature: String,
    val standard: String,
    val statusCode: String,
    val syncMasterData: String,
    val templateAddedSuccessfully: String,
    val templateRemoved: String,
    val templateUpdateFailed: String,
    val templateUpdatedSuccessfully: String,
    val templates: String,
    val theme: String,
    val thisFunctionIsNotImplemented: String,
    val toPay: String,
    val total: String,
    val unknownError: String,
    val unredeemedCoupons: String,
    val update: String,
    val verification: String,
    val verificationTypeAnswer: String,
    val verificationTypeCheck: String,
    val verificationTypeDateOfBirth: String,
    val verificationTypeOk: String,
    val void_: String,
    val voucherCreate: String,
    val voucherDefinitionNumber: String,
    val voucherNumber: String,
    val voucherRedeem: String,
    val voucherTopUp: String,
    val window: String,
    val windowFullscreen: String,
    val yes: String,
    val zipArchive: String,
    val printReceiptCopy: String,
    val printGiftReceipt: String,
    val receiptArchive: String,
    val currentConfigurationFromKoronaStudio: String,
    val defaultDevice: String,
    val barcodeReader: String,
    val cashDrawer: String,
    val cashierLock: String,
    val paymentTerminal: String,
    val lossPrevention: String,
    val mobileBarcodeReader: String,
    val printer: String,
    val posServer: String,
    val printTestPage: String,
    val terminalEndOfDay: String,
    val printingTestPage: String,
    val performingTerminalEndOfDay: String,
    val reverseDialogMessage: String,
    val reverseDialogTitle: String,
    val actionCompletedSuccessfully: String,
    val signalLight: String,
    val couplingPendingMessage: String,
    val paymentTerminalMessage: String,
    val reverseOrVoid: String,
    val clientVersion: String,
    val serverVersion: String,
    val local: String,
    val online: String,
    val thisPos: String,
    val thisOrganizationalUnit: String,
    val to: String,
    val producerFailure: String,
    val manualDiscountAbsolute: String,
    val manualDiscountRelative: String,
    val value: String,
    val removeDiscount: String,
) {
    // Folds the property hashes in order. The running value starts as the first property's hash,
    // and for each later property it is multiplied by 31 before that property's hash is added.
    // Kotlin Int arithmetic wraps on overflow instead of throwing, so after a few dozen steps the
    // value is spread over the whole Int range and is often negative. Every property that the
    // generated equals compares is folded in here. As long as String, ErrorMessages and the
    // function objects keep their own equals and hashCode consistent, two equal instances produce
    // the same hash.
    override fun hashCode(): Int {
        // Seeds with the first declared property rather than with zero or a fixed constant. Any
        // fixed order would keep hashes consistent with equals, but changing the order of the
        // lines below changes every number this method returns.
        var result = accountTransactionSerialNumber.hashCode()
        // Worked example: if accountTransactionSerialNumber hashes to 1 and actions hashes to 2,
        // the result here is 31 * 1 + 2 = 33. If addTemplate then hashes to 0, the next line gives
        // 31 * 33 + 0 = 1023. Swapping the first two values gives 31 * 2 + 1 = 63 instead of 33,
        // so, unlike a plain sum, the position of each value affects the result.
        result = 31 * result + actions.hashCode()
        result = 31 * result + addTemplate.hashCode()
        result = 31 * result + addTemplateFailed.hashCode()
        result = 31 * result + additionalInfo.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + answer.hashCode()
        result = 31 * result + assortment.hashCode()
        result = 31 * result + attendantLogin.hashCode()
        result = 31 * result + attendantLoginMessage.hashCode()
        // automaticPrinting holds a function, so it contributes the function object's own
        // hashCode. The function is never called here, and the texts it would produce for true or
        // false play no part in the result.
        result = 31 * result + automaticPrinting.hashCode()
        result = 31 * result + back.hashCode()
        result = 31 * result + book.hashCode()
        result = 31 * result + bookedTransactions.hashCode()
        result = 31 * result + cancel.hashCode()
        result = 31 * result + cancelReceipt.hashCode()
        result = 31 * result + cash.hashCode()
        result = 31 * result + cashDrawerOpen.hashCode()
        result = 31 * result + cashDrawerOpenPleaseClose.hashCode()
        result = 31 * result + cashier.hashCode()
        result = 31 * result + cashierLogin.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + clear.hashCode()
        result = 31 * result + codes.hashCode()
        result = 31 * result + comment.hashCode()
        result = 31 * result + company.hashCode()
        result = 31 * result + confirm.hashCode()
        result = 31 * result + confirmRemoveSelectedTemplate.hashCode()
        result = 31 * result + confirmReplaceCurrentLocalTemplate.hashCode()
        result = 31 * result + confirmReplaceCurrentOnlineTemplate.hashCode()
        result = 31 * result + confirmResetPos.hashCode()
        result = 31 * result + connect.hashCode()
        result = 31 * result + connectByScanningQrCode.hashCode()
        result = 31 * result + connectedDevises.hashCode()
        result = 31 * result + creationTime.hashCode()
        result = 31 * result + creditAuthorizationTerminalMessage.hashCode()
        result = 31 * result + currencyDivider.hashCode()
        result = 31 * result + currencySymbol.hashCode()
        result = 31 * result + currentLanguage.hashCode()
        result = 31 * result + currentLanguageTag.hashCode()
        result = 31 * result + customer.hashCode()
        result = 31 * result + customerDisplay.hashCode()
        // customerDisplayStatus works the same way. Two instances sharing one function object get
        // the same contribution here, while a separately created lambda with the same body can
        // contribute a different value.
        result = 31 * result + customerDisplayStatus.hashCode()
        result = 31 * result + customerGroupShort.hashCode()
        result = 31 * result + customerOrders.hashCode()
        result = 31 * result + customers.hashCode()
        result = 31 * result + dark.hashCode()
        result = 31 * result + date.hashCode()
        // dateOfBirthMessage takes two strings, but neither is needed for hashing. Only the
        // function object's hash is used, so no sample arguments are built or passed.
        result = 31 * result + dateOfBirthMessage.hashCode()
        result = 31 * result + deny.hashCode()
        result = 31 * result + edit.hashCode()
        result = 31 * result + embeddedTemplate.hashCode()
        result = 31 * result + endOfDay.hashCode()
        result = 31 * result + endOfDayFailed.hashCode()
        result = 31 * result + endOfDayStarted.hashCode()
        result = 31 * result + endOfDaySuccess.hashCode()
        result = 31 * result + english.hashCode()
        result = 31 * result + error.hashCode()
        // errorMessages contributes whatever ErrorMessages.hashCode returns. That type's equals
        // and hashCode decide whether its nested texts affect this result, and they have to agree
        // with each other for this class's hash to agree with its equals.
        result = 31 * result + errorMessages.hashCode()
        result = 31 * result + connecting.hashCode()
        result = 31 * result + establishingConnection.hashCode()
        result = 31 * result + externalCoupon.hashCode()
        result = 31 * result + externalCouponNumber.hashCode()
        result = 31 * result + findServer.hashCode()
        result = 31 * result + followInstructionsPayment.hashCode()
        result = 31 * result + fullScreen.hashCode()
        result = 31 * result + functions.hashCode()
        result = 31 * result + german.hashCode()
        result = 31 * result + gettingStarted.hashCode()
        result = 31 * result + input.hashCode()
        result = 31 * result + itemPrice.hashCode()
        result = 31 * result + itemSerialNumber.hashCode()
        // keyByNativeKeyCode returns Char?, but the property itself is non-null, like every other
        // constructor property here. So hashCode can be called on each one directly without a null
        // check. Only the function's result may be null, and that result is never computed here.
        result = 31 * result + keyByNativeKeyCode.hashCode()
        result = 31 * result + kiosk.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + light.hashCode()
        result = 31 * result + localTemplate.hashCode()
        result = 31 * result + login.hashCode()
        result = 31 * result + logoutCashier.hashCode()
        result = 31 * result + manualDiscount.hashCode()
        result = 31 * result + masterDataSync.hashCode()
        result = 31 * result + masterDataSyncFailure.hashCode()
        result = 31 * result + masterDataSyncStarted.hashCode()
        result = 31 * result + masterDataSyncSuccess.hashCode()
        result = 31 * result + masterDataUpdateStarted.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + no.hashCode()
        result = 31 * result + noButtonConfiguration.hashCode()
        result = 31 * result + noConnectedDevises.hashCode()
        result = 31 * result + noConnection.hashCode()
        result = 31 * result + noCustomerDisplayConfiguration.hashCode()
        result = 31 * result + noPosProfileConfiguration.hashCode()
        result = 31 * result + noPosProfileSelected.hashCode()
        result = 31 * result + noPosServerFound.hashCode()
        result = 31 * result + notImplemented.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + numbers.hashCode()
        result = 31 * result + ok.hashCode()
        result = 31 * result + onlineTemplate.hashCode()
        result = 31 * result + organizationalUnit.hashCode()
        result = 31 * result + organizationalUnitShort.hashCode()
        result = 31 * result + parkReceipt.hashCode()
        result = 31 * result + parkedTransactions.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + pay.hashCode()
        result = 31 * result + phone.hashCode()
        // From phone onward, the constructor order is not alphabetical; for example,
        // setupKoronaPosNext and the setup texts sit between phone and pickupTime. This fold
        // mirrors that order line for line, so the two lists can be checked side by side whenever
        // a property is added, removed or moved.
        result = 31 * result + setupKoronaPosNext.hashCode()
        result = 31 * result + enterKoronaStudioBaseUrl.hashCode()
        result = 31 * result + applicationPort.hashCode()
        result = 31 * result + applicationName.hashCode()
        result = 31 * result + cashierRequired.hashCode()
        result = 31 * result + enterKoronaStudioCredentials.hashCode()
        result = 31 * result + koronaStudioAccountId.hashCode()
        result = 31 * result + koronaStudioApiUser.hashCode()
        result = 31 * result + koronaStudioApiPassword.hashCode()
        result = 31 * result + showPassword.hashCode()
        result = 31 * result + hidePassword.hashCode()
        result = 31 * result + welcomeToKoronaPosNext.hashCode()
        result = 31 * result + startSetup.hashCode()
        result = 31 * result + pickupTime.hashCode()
        result = 31 * result + pin.hashCode()
        result = 31 * result + pleaseBookFirstProduct.hashCode()
        result = 31 * result + pleaseEnterScoTemplateUrl.hashCode()
        result = 31 * result + pointOfSale.hashCode()
        // posProfileChangedTo is hashed as a function object, like the other function-typed
        // properties. Replacing only this function in a copy changes the hash even if the new
        // function returns the same text for every profile name.
        result = 31 * result + posProfileChangedTo.hashCode()
        result = 31 * result + posProfiles.hashCode()
        result = 31 * result + posSerialNumber.hashCode()
        result = 31 * result + posServerIpAddress.hashCode()
        result = 31 * result + print.hashCode()
        result = 31 * result + products.hashCode()
        result = 31 * result + readyForPickup.hashCode()
        result = 31 * result + rebootDialogConfirm.hashCode()
        result = 31 * result + rebootDialogMessage.hashCode()
        result = 31 * result + rebootDialogTitle.hashCode()
        result = 31 * result + receipt.hashCode()
        result = 31 * result + receiptCanceled.hashCode()
        result = 31 * result + refreshMasterData.hashCode()
        result = 31 * result + remove.hashCode()
        result = 31 * result + removeTemplate.hashCode()
        result = 31 * result + replace.hashCode()
        result = 31 * result + requiresAmount.hashCode()
        result = 31 * result + requiresSerialNumber.hashCode()
        result = 31 * result + resetPos.hashCode()
        result = 31 * result + returnItem.hashCode()
        result = 31 * result + returnToSco.hashCode()
        result = 31 * result + reverse.hashCode()
        result = 31 * result + scanCode.hashCode()
        result = 31 * result + scoTemplateDownloadUrl.hashCode()
        result = 31 * result + scoTemplateDownloadUrlNotValid.hashCode()
        result = 31 * result + scoTemplateNowUsingDefault.hashCode()
        result = 31 * result + scoTemplateNowUsingLocal.hashCode()
        result = 31 * result + scoTemplateResetToDefault.hashCode()
        result = 31 * result + scoTemplateUpdateError.hashCode()
        result = 31 * result + scoTemplateUpdateSuccess.hashCode()
        result = 31 * result + scoTemplateUseLocal.hashCode()
        result = 31 * result + screen.hashCode()
        result = 31 * result + select.hashCode()
        result = 31 * result + selectBirthday.hashCode()
        result = 31 * result + selectPosProfile.hashCode()
        // addLocalTemplate sits between selectPosProfile and serialNumber in the constructor, and
        // the fold keeps that position. Moving it to an alphabetical spot would still hash
        // consistently with equals, but it would change every hash value from here onward.
        result = 31 * result + addLocalTemplate.hashCode()
        result = 31 * result + serialNumber.hashCode()
        result = 31 * result + settings.hashCode()
        // settingsCategory is the last of the six function-typed properties folded in. Its
        // argument type, SettingsCategory, is irrelevant here because the function is not invoked.
        result = 31 * result + settingsCategory.hashCode()
        result = 31 * result + showLess.hashCode()
        result = 31 * result + showMore.hashCode()
        result = 31 * result + signature.hashCode()
        result = 31 * result + standard.hashCode()
        result = 31 * result + statusCode.hashCode()
        result = 31 * result + syncMasterData.hashCode()
        result = 31 * result + templateAddedSuccessfully.hashCode()
        result = 31 * result + templateRemoved.hashCode()
        result = 31 * result + templateUpdateFailed.hashCode()
        result = 31 * result + templateUpdatedSuccessfully.hashCode()
        result = 31 * result + templates.hashCode()
        result = 31 * result + theme.hashCode()
        result = 31 * result + thisFunctionIsNotImplemented.hashCode()
        result = 31 * result + toPay.hashCode()
        result = 31 * result + total.hashCode()
        result = 31 * result + unknownError.hashCode()
        result = 31 * result + unredeemedCoupons.hashCode()
        result = 31 * result + update.hashCode()
        result = 31 * result + verification.hashCode()
        result = 31 * result + verificationTypeAnswer.hashCode()
        result = 31 * result + verificationTypeCheck.hashCode()
        result = 31 * result + verificationTypeDateOfBirth.hashCode()
        result = 31 * result + verificationTypeOk.hashCode()
        result = 31 * result + void_.hashCode()
        result = 31 * result + voucherCreate.hashCode()
        result = 31 * result + voucherDefinitionNumber.hashCode()
        result = 31 * result + voucherNumber.hashCode()
        result = 31 * result + voucherRedeem.hashCode()
        result = 31 * result + voucherTopUp.hashCode()
        result = 31 * result + window.hashCode()
        result = 31 * result + windowFullscreen.hashCode()
        result = 31 * result + yes.hashCode()
        result = 31 * result + zipArchive.hashCode()
        result = 31 * result + printReceiptCopy.hashCode()
        result = 31 * result + printGiftReceipt.hashCode()
        // The String properties from here to the end behave like all the earlier ones. Their
        // contribution depends only on content, so two instances built with identical texts in
        // these properties hash alike, regardless of where the strings came from.
        result = 31 * result + receiptArchive.hashCode()
        result = 31 * result + currentConfigurationFromKoronaStudio.hashCode()
        result = 31 * result + defaultDevice.hashCode()
        result = 31 * result + barcodeReader.hashCode()
        result = 31 * result + cashDrawer.hashCode()
        result = 31 * result + cashierLock.hashCode()
        result = 31 * result + paymentTerminal.hashCode()
        result = 31 * result + lossPrevention.hashCode()
        result = 31 * result + mobileBarcodeReader.hashCode()
        result = 31 * result + printer.hashCode()
        result = 31 * result + posServer.hashCode()
        result = 31 * result + printTestPage.hashCode()
        result = 31 * result + terminalEndOfDay.hashCode()
        result = 31 * result + printingTestPage.hashCode()
        result = 31 * result + performingTerminalEndOfDay.hashCode()
        result = 31 * result + reverseDialogMessage.hashCode()
        result = 31 * result + reverseDialogTitle.hashCode()
        result = 31 * result + actionCompletedSuccessfully.hashCode()
        result = 31 * result + signalLight.hashCode()
        result = 31 * result + couplingPendingMessage.hashCode()
        result = 31 * result + paymentTerminalMessage.hashCode()
        result = 31 * result + reverseOrVoid.hashCode()
        result = 31 * result + clientVersion.hashCode()
        result = 31 * result + serverVersion.hashCode()
        result = 31 * result + local.hashCode()
        result = 31 * result + online.hashCode()
        result = 31 * result + thisPos.hashCode()
        result = 31 * result + thisOrganizationalUnit.hashCode()
        // A short property such as to adds its hash just like a long one. An empty string
        // contributes the same value wherever it appears, but the multiplication by 31 still gives
        // it a different weight depending on its position.
        result = 31 * result + to.hashCode()
        result = 31 * result + producerFailure.hashCode()
        result = 31 * result + manualDiscountAbsolute.hashCode()
        result = 31 * result + manualDiscountRelative.hashCode()
        result = 31 * result + value.hashCode()
        // removeDiscount is the last constructor property. A property appended after it is
        // compared by the generated equals immediately, but it affects the hash only once a
        // matching line is added before the return. Until then, instances that differ only in the
        // new property get the same hash, which still agrees with equals but makes such instances
        // collide in hash-based collections.
        result = 31 * result + removeDiscount.hashCode()
        // The folded value is returned unchanged, with no final mixing step. It can be any Int,
        // including zero or a negative number, and callers should not rely on its sign or range.
        return result
    }
}
