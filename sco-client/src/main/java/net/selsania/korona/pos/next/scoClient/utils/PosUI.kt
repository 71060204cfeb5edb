package net.selsania.korona.pos.next.scoClient.utils

import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.scoClient.ScoUI

/**
 * Show a message in a snackbar via the snackbar host of the UI.
 *
 * @param message The message to show.
 */
fun ScoUI.showSnackbar(message: String) {
    // The message is silently dropped while no snackbar scope or state is set.
    snackbarHostCoroutineScope.value?.launch {
        snackbarHostState.value?.showSnackbar(message)
    }
}
