/*
 * Launches coroutines for UI side effects on PosUI; each call does nothing when the scope,
 * snackbar state or API client it needs is null.
 */
package net.selsania.korona.pos.next.posClient.utils

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.posClient.PosUI

fun PosUI.showSnackbar(message: String) {
    snackbarHostCoroutineScope.value?.launch {
        snackbarHostState.value?.showSnackbar(message = message)
    }
}

fun PosUI.syncMasterData() {
    MainScope().launch {
        posNextAppApiClient.value?.service?.postUtilSyncMasterData()
    }
}
