/*
 * Holds localized text for ErrorDialog; warning becomes the title when a dialog's own title is
 * empty.
 */
package net.selsania.korona.pos.next.shared.components.dialogs

data class ErrorDialogTranslations(
  val warning: String,
)
