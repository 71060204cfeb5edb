package net.selsania.korona.pos.next.shared.components.dialogs

/**
 * Its state is a plain Boolean, so changing it means building a new instance.
 */
data class ErrorDialog(
  val state: Boolean,
  val title: String,
  val message: String,
  val confirmButtonText: String,
)
