package net.selsania.korona.pos.next.posClient.views.posView.main

import androidx.compose.runtime.MutableState
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.posGrid.SubGridType
import net.selsania.korona.pos.next.shared.components.receipt.ReceiptItemDialogComponent

// Private helpers that send a message over the websocket and that update the
// selected sub-grid, its history and the current tab name or quick-key name.
private fun sendClientSendable(
    posUI: PosUI,
    receiptItemDialog: ReceiptItemDialogComponent?,
    clientSendable: ClientSendable
) {
    // With no websocket nothing is sent and the dialog stays open. The dialog is hidden only from
    // the callback given to send.
    posUI.posWebsocket.value?.send(clientSendable) {
        receiptItemDialog?.hide()
    }
}

private fun setQuickKeyName(quickKeyName: MutableState<String>, it: String) {
    quickKeyName.value = it
}

private fun onSubGridSelected(
    currentTabSub: MutableState<UUID?>,
    quickKeySub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<MutableList<UUID>>,
    quickKeySubHistory: MutableState<MutableList<UUID>>,
    subGridType: SubGridType?,
    subGridId: UUID
) {
    when (subGridType) {
        SubGridType.CURRENT_TAB_SUB -> {
            // The previous id is pushed onto history before it is replaced, so history never holds
            // the current sub-grid. On the first selection (null) nothing is pushed. Reselecting
            // the current id still pushes it, so history can hold repeats.
            currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
            currentTabSub.value = subGridId
        }

        SubGridType.QUICK_KEY_SUB -> {
            quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
            quickKeySub.value = subGridId
        }

        // An unknown grid type leaves both selections and histories unchanged, and subGridId is
        // dropped.
        null -> {}
    }
}

private fun setCurrentTabName(currentTabName: MutableState<String>, it: String) {
    currentTabName.value = it
}

/**
 * Same rules as onSubGridSelected.
 */
private fun onSubGridSelectedSecond(
    currentTabSub: MutableState<UUID?>,
    quickKeySub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<MutableList<UUID>>,
    quickKeySubHistory: MutableState<MutableList<UUID>>,
    subGridType: SubGridType?,
    subGridId: UUID
) {
    when (subGridType) {
        SubGridType.CURRENT_TAB_SUB -> {
            currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
            currentTabSub.value = subGridId
        }

        SubGridType.QUICK_KEY_SUB -> {
            quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
            quickKeySub.value = subGridId
        }

        null -> {}
    }
}

private fun setCurrentTabNameSecond(currentTabName: MutableState<String>, it: String) {
    currentTabName.value = it
}

/**
 * Same rules as onSubGridSelected.
 */
private fun onSubGridSelectedThird(
    currentTabSub: MutableState<UUID?>,
    quickKeySub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<MutableList<UUID>>,
    quickKeySubHistory: MutableState<MutableList<UUID>>,
    subGridType: SubGridType?,
    subGridId: UUID
) {
    when (subGridType) {
        SubGridType.CURRENT_TAB_SUB -> {
            currentTabSub.value?.let { currentTabSubHistory.value.add(it) }
            currentTabSub.value = subGridId
        }

        SubGridType.QUICK_KEY_SUB -> {
            quickKeySub.value?.let { quickKeySubHistory.value.add(it) }
            quickKeySub.value = subGridId
        }

        null -> {}
    }
}
