/*
 * Bundles twenty string values into one immutable data class, which generates equality, hashing,
 * copy and toString over all of them; it holds no logic, and instances are only built and read.
 */
package net.selsania.korona.pos.next.sharedPos.views.settings.categories

/**
 * Every parameter except close must be supplied; a caller that omits close gets its empty-string
 * default.
 */
data class SettingsCategoryDeviceConfigurationsTranslations(
    val printTestPage: String,
    val showLess: String,
    val currentLanguageTag: String,
    val defaultDevice: String,
    val currentConfigurationFromKoronaStudio: String,
    val terminalEndOfDay: String,
    val barcodeReader: String,
    val cashDrawer: String,
    val cashierLock: String,
    val paymentTerminal: String,
    val customerDisplay: String,
    val lossPrevention: String,
    val mobileBarcodeReader: String,
    val printer: String,
    val printingTestPage: String,
    val performingTerminalEndOfDay: String,
    val pointOfSale: String,
    val posServer: String,
    val signalLight: String,
    val close: String = ""
)
