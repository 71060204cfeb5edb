/*
 * Renders a red back button that asks the POS server, over the websocket held by PosUI, to switch
 * the transaction state to BOOKING. The caller's callback is handed to send as its trailing
 * lambda, so it is tied to that request rather than run directly on click.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.GridButton
import net.selsania.korona.pos.next.shared.theme.customColorScheme

@Composable
fun BackButton(posUI: PosUI, callback: () -> Unit = {}) {

  GridButton(
    text = LocalStrings.current.back,
    color = customColorScheme.current.value.red.onColorContainer,
    backGroundColor = customColorScheme.current.value.red.colorContainer,
    fontSize = 18.sp,
    icon = Icons.AutoMirrored.Filled.ArrowBack,
    onClick = remember(posUI, callback) {
      {
        // When no websocket is present, the safe call skips the whole send, so neither the state
        // switch nor the callback happens.
        posUI.posWebsocket.value?.send(
          SwitchPosTransactionStateAction(
            contextId = "internal",
            transactionState = EnumWrapper(
              name = PosTransaction.TransactionState.BOOKING.name,
              values = arrayOf(PosTransaction.TransactionState.BOOKING),
              kClass = PosTransaction.TransactionState::class
            )
          ),
        ) {
          callback()
        }
      }
    }
  )
}
