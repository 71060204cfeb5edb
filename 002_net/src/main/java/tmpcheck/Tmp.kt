package net.selsania.korona.pos.next.sharedPos.views.settings.categories
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
data class SettingsCategoryDebuggingTranslations(val showMore: String, val showLess: String, val currentLanguageTag: String)
data class SettingsCategoryInfoTranslations(val clientVersion: String, val serverVersion: String)
@Composable fun SettingsCategoryDebugging(t: SettingsCategoryDebuggingTranslations) {}
@Composable fun SettingsCategoryInfo(translations: SettingsCategoryInfoTranslations, posNextAppApiClient: Any?) {}
@Composable fun SettingsCategoryDeviceConfigurations(translations: SettingsCategoryDeviceConfigurationsTranslations, a: Any?, b: Any?, c: Any?, d: Any?, e: Any?, f: Any?) {}
