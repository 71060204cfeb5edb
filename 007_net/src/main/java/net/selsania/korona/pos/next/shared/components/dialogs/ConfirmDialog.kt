package net.selsania.korona.pos.next.shared.components.dialogs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Copies made with copy() share one state holder unless a new one is passed.
 */
data class ConfirmDialog(
  val state: MutableState<Boolean> = mutableStateOf(false),
  val title: String = "",
  val message: String = "",
  val confirmButtonText: String = "OK",
  val dismissButtonText: String = "Cancel",
  val warning: String = "Warning",
)
