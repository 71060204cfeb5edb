/*
 * Shows the translated printing-test-page snackbar if a host is set, suspending until it is
 * dismissed; with no host it returns at once.
 */
package net.selsania.korona.pos.next.sharedPos.views.settings.categories

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun showPrintingTestPageSnackbar(
    snackbarHostState: MutableState<SnackbarHostState?>,
    translations: SettingsCategoryDeviceConfigurationsTranslations
) {
    snackbarHostState.value?.showSnackbar(
        message = translations.printingTestPage
    );
}
