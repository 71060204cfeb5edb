/*
 * Holds one language's texts for the self-checkout client as read-only properties, each set
 * exactly once in the single constructor and never changed afterwards. Most entries are plain
 * strings that screens read directly. A few are functions that build a text from an argument: a
 * flag, a key code with a flag, two strings, a profile name or a settings category. That lets one
 * entry cover several wordings or insert runtime values. The constructor only copies each
 * parameter into the property of the same name, so a caller builds one instance per language by
 * supplying every text.
 */
package net.selsania.korona.pos.next.scoClient.translations

import androidx.compose.runtime.internal.StabilityInferred
import net.selsania.korona.pos.next.scoClient.views.settings.SettingsCategory

// Localized texts of the self-checkout client, passed in once per language.
@StabilityInferred(parameters = 1)
class Translations
{
	// Every property is a val, so an instance can't be changed after construction. Switching
	// language means building or choosing another Translations object rather than editing this
	// one.
	val accountTransactionSerialNumber: String
	val actions: String
	val addTemplate: String
	val addTemplateFailed: String
	val additionalInfo: String
	val amount: String
	val answer: String
	val assortment: String
	val attendantLogin: String
	val attendantLoginMessage: String
	// Private and function-typed, so only code inside this class can read it. The Boolean picks
	// the wording, which lets one entry cover both states of the setting instead of two separate
	// strings.
	private val automaticPrinting: (Boolean) -> String
	val back: String
	val book: String
	val bookedTransactions: String
	val cancel: String
	val cancelReceipt: String
	val cash: String
	val cashDrawerOpen: String
	val cashDrawerOpenPleaseClose: String
	val cashier: String
	val cashierLogin: String
	val category: String
	val clear: String
	val codes: String
	val comment: String
	val company: String
	val confirm: String
	// The confirm texts are plain strings with no parameters. Any template or profile name a
	// dialog shows next to them has to be placed by the caller, not built here.
	val confirmRemoveSelectedTemplate: String
	val confirmReplaceCurrentLocalTemplate: String
	val confirmReplaceCurrentOnlineTemplate: String
	val confirmResetPos: String
	val connect: String
	val connectByScanningQrCode: String
	val connectedDevises: String
	val creationTime: String
	val creditAuthorizationTerminalMessage: String
	// The currency separator and symbol are kept as text, not as a number format. Each language
	// supplies its own characters, and whatever formats amounts must take them from here to stay
	// consistent with the chosen language.
	val currencyDivider: String
	val currencySymbol: String
	val currentLanguage: String
	val currentLanguageTag: String
	val customer: String
	val customerDisplay: String
	// Like automaticPrinting, this is a private Boolean-to-String function. A true and a false
	// call can return different wordings, and only code inside this class can call it.
	private val customerDisplayStatus: (Boolean) -> String
	val customerGroupShort: String
	val customerOrders: String
	val customers: String
	val dark: String
	val date: String
	// Takes two String arguments and returns the finished message. Both parameters share the same
	// type, so swapping them at a call site still compiles and silently puts each value in the
	// other's place; argument order matters.
	private val dateOfBirthMessage: (String, String) -> String
	val deny: String
	val edit: String
	val embeddedTemplate: String
	// Unlike its siblings endOfDayFailed, endOfDayStarted and endOfDaySuccess, this one is
	// private. Only code inside this class can read it.
	private val endOfDay: String
	val endOfDayFailed: String
	val endOfDayStarted: String
	val endOfDaySuccess: String
	val english: String
	val error: String
	// Error texts are grouped in their own ErrorMessages object rather than spread over single
	// strings here. This class keeps the reference that was passed in.
	val errorMessages: ErrorMessages
	// The parameter list isn't strictly alphabetical: connecting comes right after errorMessages.
	// A positional constructor call has to follow the parameter order, not the alphabet.
	val connecting: String
	val establishingConnection: String
	val externalCoupon: String
	val externalCouponNumber: String
	val findServer: String
	val followInstructionsPayment: String
	val fullScreen: String
	val functions: String
	val german: String
	val gettingStarted: String
	val input: String
	val itemPrice: String
	val itemSerialNumber: String
	// Maps an Int key code plus a Boolean to a single Char. Each code and flag pair yields exactly
	// one character, so the character layout can differ per language. It is private, so only code
	// inside this class reaches it.
	private val keyByNativeKeyCode: (Int, Boolean) -> Char
	val kiosk: String
	val language: String
	val light: String
	val localTemplate: String
	val login: String
	val logoutCashier: String
	val manualDiscount: String
	val masterDataSync: String
	val masterDataSyncFailure: String
	val masterDataSyncStarted: String
	val masterDataSyncSuccess: String
	val masterDataUpdateStarted: String
	val name: String
	// Short answer words such as no, ok and yes are kept as separate entries so each language can
	// supply its own word.
	val no: String
	val noButtonConfiguration: String
	val noConnectedDevises: String
	val noConnection: String
	val noCustomerDisplayConfiguration: String
	val noPosProfileConfiguration: String
	val noPosProfileSelected: String
	val noPosServerFound: String
	val notImplemented: String
	val number: String
	val numbers: String
	val ok: String
	val onlineTemplate: String
	val organizationalUnit: String
	val organizationalUnitShort: String
	val parkReceipt: String
	val parkedTransactions: String
	// The class has no primary constructor, so this secondary constructor must assign every val
	// exactly once before it returns, or the class won't compile. Adding a text therefore means
	// adding a property, a parameter and an assignment together. Nearly all parameters are String,
	// so a positional call with two neighbours swapped still compiles and shows the wrong text in
	// the wrong place. Named arguments tie each text to its slot.
	constructor(
		accountTransactionSerialNumber: String,
		actions: String,
		addTemplate: String,
		addTemplateFailed: String,
		additionalInfo: String,
		amount: String,
		answer: String,
		assortment: String,
		attendantLogin: String,
		attendantLoginMessage: String,
		automaticPrinting: (Boolean) -> String,
		back: String,
		book: String,
		bookedTransactions: String,
		cancel: String,
		cancelReceipt: String,
		cash: String,
		cashDrawerOpen: String,
		cashDrawerOpenPleaseClose: String,
		cashier: String,
		cashierLogin: String,
		category: String,
		clear: String,
		codes: String,
		comment: String,
		company: String,
		confirm: String,
		confirmRemoveSelectedTemplate: String,
		confirmReplaceCurrentLocalTemplate: String,
		confirmReplaceCurrentOnlineTemplate: String,
		confirmResetPos: String,
		connect: String,
		connectByScanningQrCode: String,
		connectedDevises: String,
		creationTime: String,
		creditAuthorizationTerminalMessage: String,
		currencyDivider: String,
		currencySymbol: String,
		currentLanguage: String,
		currentLanguageTag: String,
		customer: String,
		customerDisplay: String,
		customerDisplayStatus: (Boolean) -> String,
		customerGroupShort: String,
		customerOrders: String,
		customers: String,
		dark: String,
		date: String,
		dateOfBirthMessage: (String, String) -> String,
		deny: String,
		edit: String,
		embeddedTemplate: String,
		endOfDay: String,
		endOfDayFailed: String,
		endOfDayStarted: String,
		endOfDaySuccess: String,
		english: String,
		error: String,
		errorMessages: ErrorMessages,
		connecting: String,
		establishingConnection: String,
		externalCoupon: String,
		externalCouponNumber: String,
		findServer: String,
		followInstructionsPayment: String,
		fullScreen: String,
		functions: String,
		german: String,
		gettingStarted: String,
		input: String,
		itemPrice: String,
		itemSerialNumber: String,
		keyByNativeKeyCode: (Int, Boolean) -> Char,
		kiosk: String,
		language: String,
		light: String,
		localTemplate: String,
		login: String,
		logoutCashier: String,
		manualDiscount: String,
		masterDataSync: String,
		masterDataSyncFailure: String,
		masterDataSyncStarted: String,
		masterDataSyncSuccess: String,
		masterDataUpdateStarted: String,
		name: String,
		no: String,
		noButtonConfiguration: String,
		noConnectedDevises: String,
		noConnection: String,
		noCustomerDisplayConfiguration: String,
		noPosProfileConfiguration: String,
		noPosProfileSelected: String,
		noPosServerFound: String,
		notImplemented: String,
		number: String,
		numbers: String,
		ok: String,
		onlineTemplate: String,
		organizationalUnit: String,
		organizationalUnitShort: String,
		parkReceipt: String,
		parkedTransactions: String,
		password: String,
		pay: String,
		phone: String,
		setupKoronaPosNext: String,
		enterKoronaStudioBaseUrl: String,
		applicationPort: String,
		applicationName: String,
		cashierRequired: String,
		enterKoronaStudioCredentials: String,
		koronaStudioAccountId: String,
		koronaStudioApiUser: String,
		koronaStudioApiPassword: String,
		showPassword: String,
		hidePassword: String,
		welcomeToKoronaPosNext: String,
		startSetup: String,
		pickupTime: String,
		pin: String,
		pleaseBookFirstProduct: String,
		pleaseEnterScoTemplateUrl: String,
		pointOfSale: String,
		posProfileChangedTo: (String) -> String,
		posProfiles: String,
		posSerialNumber: String,
		posServerIpAddress: String,
		print: String,
		products: String,
		readyForPickup: String,
		rebootDialogConfirm: String,
		rebootDialogMessage: String,
		rebootDialogTitle: String,
		receipt: String,
		receiptCanceled: String,
		refreshMasterData: String,
		remove: String,
		removeTemplate: String,
		replace: String,
		requiresAmount: String,
		requiresSerialNumber: String,
		resetPos: String,
		returnItem: String,
		returnToSco: String,
		reverse: String,
		scanCode: String,
		scoTemplateDownloadUrl: String,
		scoTemplateDownloadUrlNotValid: String,
		scoTemplateNowUsingDefault: String,
		scoTemplateNowUsingLocal: String,
		scoTemplateResetToDefault: String,
		scoTemplateUpdateError: String,
		scoTemplateUpdateSuccess: String,
		scoTemplateUseLocal: String,
		screen: String,
		select: String,
		selectBirthday: String,
		selectPosProfile: String,
		addLocalTemplate: String,
		serialNumber: String,
		settings: String,
		settingsCategory: (SettingsCategory ) -> String,
		showLess: String,
		showMore: String,
		signature: String,
		standard: String,
		statusCode: String,
		syncMasterData: String,
		templateAddedSuccessfully: String,
		templateRemoved: String,
		templateUpdateFailed: String,
		templateUpdatedSuccessfully: String,
		templates: String,
		theme: String,
		thisFunctionIsNotImplemented: String,
		toPay: String,
		total: String,
		unknownError: String,
		unredeemedCoupons: String,
		update: String,
		verification: String,
		verificationTypeAnswer: String,
		verificationTypeCheck: String,
		verificationTypeDateOfBirth: String,
		verificationTypeOk: String,
		void: String,
		voucherCreate: String,
		voucherDefinitionNumber: String,
		voucherNumber: String,
		voucherRedeem: String,
		voucherTopUp: String,
		window: String,
		windowFullscreen: String,
		yes: String,
		zipArchive: String,
		printReceiptCopy: String,
		printGiftReceipt: String,
		receiptArchive: String,
		currentConfigurationFromKoronaStudio: String,
		defaultDevice: String,
		barcodeReader: String,
		cashDrawer: String,
		cashierLock: String,
		paymentTerminal: String,
		lossPrevention: String,
		mobileBarcodeReader: String,
		printer: String,
		posServer: String,
		printTestPage: String,
		terminalEndOfDay: String,
		printingTestPage: String,
		performingTerminalEndOfDay: String,
		reverseDialogMessage: String,
		reverseDialogTitle: String,
		actionCompletedSuccessfully: String,
		signalLight: String,
		couplingPendingMessage: String,
		paymentTerminalMessage: String,
		reverseOrVoid: String,
		clientVersion: String,
		serverVersion: String,
		local: String,
		online: String,
		thisPos: String,
		thisOrganizationalUnit: String,
		to: String,
		producerFailure: String,
		manualDiscountAbsolute: String,
		manualDiscountRelative: String,
		value: String,
		removeDiscount: String
	)
	{
		// Several assignments share a line, separated by semicolons. The grouping has no meaning,
		// and their order doesn't matter because no assignment reads another property.
		this.accountTransactionSerialNumber = accountTransactionSerialNumber ; this.actions = actions 
		this.addTemplate = addTemplate 
		this.addTemplateFailed = addTemplateFailed 
		this.additionalInfo = additionalInfo 
		this.amount = amount 
		this.answer = answer ; this.assortment = assortment ; this.attendantLogin = attendantLogin 
		// Stores the function itself, not a string it returns. The text is produced fresh each
		// time the function is called with a flag.
		this.attendantLoginMessage = attendantLoginMessage ; this.automaticPrinting = automaticPrinting 
		this.back = back ; this.book = book ; this.bookedTransactions = bookedTransactions ; this.cancel = cancel 
		this.cancelReceipt = cancelReceipt 
		this.cash = cash ; this.cashDrawerOpen = cashDrawerOpen 
		this.cashDrawerOpenPleaseClose = cashDrawerOpenPleaseClose 
		this.cashier = cashier 
		this.cashierLogin = cashierLogin ; this.category = category ; this.clear = clear ; this.codes = codes 
		this.comment = comment ; this.company = company 
		this.confirm = confirm 
		this.confirmRemoveSelectedTemplate = confirmRemoveSelectedTemplate 
		this.confirmReplaceCurrentLocalTemplate = confirmReplaceCurrentLocalTemplate 
		this.confirmReplaceCurrentOnlineTemplate = confirmReplaceCurrentOnlineTemplate 
		this.confirmResetPos = confirmResetPos 
		this.connect = connect 
		this.connectByScanningQrCode = connectByScanningQrCode 
		this.connectedDevises = connectedDevises 
		this.creationTime = creationTime 
		this.creditAuthorizationTerminalMessage = creditAuthorizationTerminalMessage 
		this.currencyDivider = currencyDivider ; this.currencySymbol = currencySymbol 
		this.currentLanguage = currentLanguage ; this.currentLanguageTag = currentLanguageTag 
		// customerDisplayStatus is stored as a function, like automaticPrinting, so its wording is
		// picked when it is called, not now.
		this.customer = customer ; this.customerDisplay = customerDisplay ; this.customerDisplayStatus = customerDisplayStatus 
		this.customerGroupShort = customerGroupShort ; this.customerOrders = customerOrders 
		// dateOfBirthMessage is stored unevaluated. Its two string arguments are only supplied
		// when the message is built.
		this.customers = customers ; this.dark = dark ; this.date = date ; this.dateOfBirthMessage = dateOfBirthMessage 
		this.deny = deny 
		this.edit = edit 
		this.embeddedTemplate = embeddedTemplate 
		this.endOfDay = endOfDay ; this.endOfDayFailed = endOfDayFailed ; this.endOfDayStarted = endOfDayStarted 
		this.endOfDaySuccess = endOfDaySuccess ; this.english = english ; this.error = error 
		// The ErrorMessages instance is assigned as given. Any state it has belongs to that object
		// and is shared with whoever passed it in.
		this.errorMessages = errorMessages 
		this.connecting = connecting ; this.establishingConnection = establishingConnection 
		this.externalCoupon = externalCoupon ; this.externalCouponNumber = externalCouponNumber ; this.findServer = findServer 
		this.followInstructionsPayment = followInstructionsPayment ; this.fullScreen = fullScreen ; this.functions = functions 
		this.german = german 
		this.gettingStarted = gettingStarted ; this.input = input 
		// keyByNativeKeyCode keeps the caller's mapping function. Each lookup runs that function
		// with the key code and flag at that moment.
		this.itemPrice = itemPrice ; this.itemSerialNumber = itemSerialNumber ; this.keyByNativeKeyCode = keyByNativeKeyCode 
		this.kiosk = kiosk ; this.language = language ; this.light = light 
		this.localTemplate = localTemplate 
		this.login = login 
		this.logoutCashier = logoutCashier 
		this.manualDiscount = manualDiscount 
		this.masterDataSync = masterDataSync 
		this.masterDataSyncFailure = masterDataSyncFailure 
		this.masterDataSyncStarted = masterDataSyncStarted 
		this.masterDataSyncSuccess = masterDataSyncSuccess 
		// name, no and similar short words are plain strings. They need no arguments and are read
		// as they are.
		this.masterDataUpdateStarted = masterDataUpdateStarted ; this.name = name ; this.no = no 
		this.noButtonConfiguration = noButtonConfiguration ; this.noConnectedDevises = noConnectedDevises 
		this.noConnection = noConnection 
		this.noCustomerDisplayConfiguration = noCustomerDisplayConfiguration 
		this.noPosProfileConfiguration = noPosProfileConfiguration 
		this.noPosProfileSelected = noPosProfileSelected ; this.noPosServerFound = noPosServerFound 
		this.notImplemented = notImplemented ; this.number = number ; this.numbers = numbers ; this.ok = ok 
		this.onlineTemplate = onlineTemplate ; this.organizationalUnit = organizationalUnit 
		this.organizationalUnitShort = organizationalUnitShort 
		this.parkReceipt = parkReceipt ; this.parkedTransactions = parkedTransactions 
		this.password = password ; this.pay = pay ; this.phone = phone 
		// The setup texts from here on are also simple strings. They are assigned in the same
		// one-to-one way as the rest.
		this.setupKoronaPosNext = setupKoronaPosNext ; this.enterKoronaStudioBaseUrl = enterKoronaStudioBaseUrl 
		this.applicationPort = applicationPort ; this.applicationName = applicationName 
		this.cashierRequired = cashierRequired 
		this.enterKoronaStudioCredentials = enterKoronaStudioCredentials 
		this.koronaStudioAccountId = koronaStudioAccountId ; this.koronaStudioApiUser = koronaStudioApiUser 
		this.koronaStudioApiPassword = koronaStudioApiPassword 
		this.showPassword = showPassword ; this.hidePassword = hidePassword 
		this.welcomeToKoronaPosNext = welcomeToKoronaPosNext ; this.startSetup = startSetup 
		this.pickupTime = pickupTime ; this.pin = pin 
		this.pleaseBookFirstProduct = pleaseBookFirstProduct 
		this.pleaseEnterScoTemplateUrl = pleaseEnterScoTemplateUrl 
		// posProfileChangedTo is a (String) -> String function. It builds its message around the
		// profile text it receives, so the inserted part is known only when it is called.
		this.pointOfSale = pointOfSale ; this.posProfileChangedTo = posProfileChangedTo 
		this.posProfiles = posProfiles ; this.posSerialNumber = posSerialNumber 
		this.posServerIpAddress = posServerIpAddress ; this.print = print 
		this.products = products ; this.readyForPickup = readyForPickup 
		this.rebootDialogConfirm = rebootDialogConfirm ; this.rebootDialogMessage = rebootDialogMessage 
		this.rebootDialogTitle = rebootDialogTitle 
		this.receipt = receipt ; this.receiptCanceled = receiptCanceled 
		this.refreshMasterData = refreshMasterData 
		this.remove = remove ; this.removeTemplate = removeTemplate ; this.replace = replace 
		this.requiresAmount = requiresAmount ; this.requiresSerialNumber = requiresSerialNumber 
		this.resetPos = resetPos ; this.returnItem = returnItem ; this.returnToSco = returnToSco 
		this.reverse = reverse ; this.scanCode = scanCode 
		// The template texts from here to scoTemplateUseLocal cover each outcome (invalid address,
		// default, local, reset, error, success) with its own fixed string. None takes an
		// argument.
		this.scoTemplateDownloadUrl = scoTemplateDownloadUrl 
		this.scoTemplateDownloadUrlNotValid = scoTemplateDownloadUrlNotValid 
		this.scoTemplateNowUsingDefault = scoTemplateNowUsingDefault 
		this.scoTemplateNowUsingLocal = scoTemplateNowUsingLocal 
		this.scoTemplateResetToDefault = scoTemplateResetToDefault 
		this.scoTemplateUpdateError = scoTemplateUpdateError 
		this.scoTemplateUpdateSuccess = scoTemplateUpdateSuccess 
		this.scoTemplateUseLocal = scoTemplateUseLocal 
		this.screen = screen ; this.select = select ; this.selectBirthday = selectBirthday 
		this.selectPosProfile = selectPosProfile 
		this.addLocalTemplate = addLocalTemplate 
		// settingsCategory maps a SettingsCategory value to its label. Each language's function
		// decides the label for every value it may receive.
		this.serialNumber = serialNumber ; this.settings = settings ; this.settingsCategory = settingsCategory 
		this.showLess = showLess ; this.showMore = showMore ; this.signature = signature 
		this.standard = standard ; this.statusCode = statusCode ; this.syncMasterData = syncMasterData 
		this.templateAddedSuccessfully = templateAddedSuccessfully 
		this.templateRemoved = templateRemoved 
		this.templateUpdateFailed = templateUpdateFailed 
		this.templateUpdatedSuccessfully = templateUpdatedSuccessfully 
		this.templates = templates ; this.theme = theme 
		this.thisFunctionIsNotImplemented = thisFunctionIsNotImplemented 
		this.toPay = toPay ; this.total = total ; this.unknownError = unknownError 
		this.unredeemedCoupons = unredeemedCoupons ; this.update = update 
		this.verification = verification ; this.verificationTypeAnswer = verificationTypeAnswer 
		this.verificationTypeCheck = verificationTypeCheck 
		this.verificationTypeDateOfBirth = verificationTypeDateOfBirth 
		this.verificationTypeOk = verificationTypeOk 
		// void isn't a Kotlin keyword, so it works as an ordinary property and parameter name.
		this.void = void 
		this.voucherCreate = voucherCreate ; this.voucherDefinitionNumber = voucherDefinitionNumber 
		this.voucherNumber = voucherNumber ; this.voucherRedeem = voucherRedeem ; this.voucherTopUp = voucherTopUp 
		this.window = window ; this.windowFullscreen = windowFullscreen ; this.yes = yes 
		this.zipArchive = zipArchive 
		// The receipt printing and archive texts are fixed strings. Any receipt number or date
		// shown with them comes from elsewhere.
		this.printReceiptCopy = printReceiptCopy ; this.printGiftReceipt = printGiftReceipt 
		this.receiptArchive = receiptArchive 
		this.currentConfigurationFromKoronaStudio = currentConfigurationFromKoronaStudio 
		// The device type labels, from defaultDevice through posServer, are separate strings. Each
		// language gives each device type its own name.
		this.defaultDevice = defaultDevice ; this.barcodeReader = barcodeReader 
		this.cashDrawer = cashDrawer ; this.cashierLock = cashierLock 
		this.paymentTerminal = paymentTerminal ; this.lossPrevention = lossPrevention 
		this.mobileBarcodeReader = mobileBarcodeReader 
		this.printer = printer ; this.posServer = posServer ; this.printTestPage = printTestPage 
		// printingTestPage and performingTerminalEndOfDay hold separate progress texts, apart from
		// the action labels printTestPage and terminalEndOfDay just before them.
		this.terminalEndOfDay = terminalEndOfDay ; this.printingTestPage = printingTestPage 
		this.performingTerminalEndOfDay = performingTerminalEndOfDay 
		// The reverse dialog has a separate title and message. Each is read independently when the
		// dialog is composed.
		this.reverseDialogMessage = reverseDialogMessage ; this.reverseDialogTitle = reverseDialogTitle 
		this.actionCompletedSuccessfully = actionCompletedSuccessfully 
		this.signalLight = signalLight 
		this.couplingPendingMessage = couplingPendingMessage 
		this.paymentTerminalMessage = paymentTerminalMessage 
		this.reverseOrVoid = reverseOrVoid 
		// The client and server version entries are only labels. The version values themselves
		// aren't held here.
		this.clientVersion = clientVersion ; this.serverVersion = serverVersion 
		this.local = local ; this.online = online 
		this.thisPos = thisPos ; this.thisOrganizationalUnit = thisOrganizationalUnit 
		this.to = to ; this.producerFailure = producerFailure 
		// The absolute and relative manual discount labels are distinct strings, so a screen can
		// name the discount kind without building the text itself.
		this.manualDiscountAbsolute = manualDiscountAbsolute 
		this.manualDiscountRelative = manualDiscountRelative 
		// This is the last assignment. Once it runs, every property holds the caller's text, and
		// the object stays fixed from then on.
		this.value = value ; this.removeDiscount = removeDiscount 
	}
}
