/*
 * Shows a modal dialog in which the cashier enters a manual discount, absolute or relative, and
 * sends it through the given callback. The text field, or the number pad on desktop, writes into
 * one shared amount string. Enter, the keyboard Done action and the pad's enter key all go through
 * submitDiscount. That calls confirm to parse the amount and send the action, and calls dismiss
 * only when confirm succeeds. The visibility, amount and error flags are MutableStates shared by
 * the dialog and its content. After each submit the error flag is set to the visibility that
 * remains, so input that fails to parse keeps the dialog open and marks the field in error.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.ionspin.kotlin.bignum.decimal.toBigDecimal
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.ManualDiscount
import net.selsania.korona.pos.next.model.app.message.ModifyPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ModifySaleBundleAction
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.components.NumberPad
import net.selsania.korona.pos.next.shared.components.NumberPadType
import net.selsania.korona.pos.next.shared.components.onEnter
import net.selsania.korona.pos.next.shared.theme.IsDesktop

/**
 * Manual discount dialog
 * @param type The type of discount to be added
 */
@Composable
public fun DiscountDialog(
  show: MutableState<Boolean> = mutableStateOf(true),
  translations: DiscountDialogTranslations,
  type: ManualDiscount.DiscountType,
  posTransaction: PosTransaction,
  saleBundle: PosTransaction.SaleBundle?,
  currencyDivider: String,
  websocketCallback: (ClientSendable) -> Unit,
) {
  // The first state object passed in is remembered without a key, so a different show state passed
  // later is ignored. The caller's own state is written directly, so the caller sees every
  // dismissal.
  val showDelegate = remember { show }
  // The amount is kept as raw text so partial entries such as "1," can be typed; it is parsed only
  // on submit.
  val discountAmountDelegate = remember { mutableStateOf("") }
  // Drives the text field's error look; a dismiss request resets it to false.
  val isErrorDelegate = remember { mutableStateOf(false) }

  // While hidden, nothing is composed, so the content's remembered focus requester is created anew
  // each time the dialog reopens.
  if (showDelegate.value) {
    NoOsk()
    // The confirm button is empty, so a discount is submitted only through Enter, Done or the
    // number pad; dismissing clears the visibility, the amount and the error flag.
    AlertDialog(
      onDismissRequest = {
        dismiss(showDelegate, discountAmountDelegate)
        isErrorDelegate.value = false
      },
      confirmButton = {},
      icon = {
        TypeIcon(type = type)
      },
      title = {
        TypeLabel(type = type, translations = translations)
      },
      text = {
        DialogContent(
          type = type,
          posTransaction = posTransaction,
          saleBundle = saleBundle,
          websocketCallback = websocketCallback,
          isErrorDelegate = isErrorDelegate,
          discountAmountDelegate = discountAmountDelegate,
          showDelegate = showDelegate,
          translations = translations,
          currencyDivider = currencyDivider,
        )
      },
    )
  }
}

/**
 * Validate input and sent ManualDiscount action
 * @param discountAmount The amount of discount to be added
 * @param type The type of discount to be added
 * @return true if the correct discount is sent, false otherwise
 */
private fun confirm(
  discountAmount: String,
  type: ManualDiscount.DiscountType,
  posTransaction: PosTransaction,
  saleBundle: PosTransaction.SaleBundle?,
  websocketCallback: (ClientSendable) -> Unit,
): Boolean {
  // Commas are turned into dots so both decimal separators parse, e.g. "12,5" becomes "12.5" and
  // then 12.5; any parse failure returns false and sends nothing.
  val discountAmountBigDecimal = try {
    discountAmount.replace(",", ".").toBigDecimal()
  } catch (t: Throwable) {
    return false
  }
  // The cashier's name labels the discount; without a cashier the label is empty.
  val name = posTransaction.cashier?.name ?: ""

  // With a sale bundle, the discount targets that bundle by its id; without one, it applies to the
  // whole transaction. Both actions carry a single ManualDiscount with the same label, operand and
  // wrapped type, and a null level.
  val action = if (saleBundle != null) {
    ModifySaleBundleAction(
      contextId = "internal",
      saleBundleId = saleBundle.id,
      manualDiscounts = listOf(
        ManualDiscount(
          label = name,
          operand = discountAmountBigDecimal,
          discountType = type.wrap(),
          level = null,
        ),
      ),
    )
  } else {
    ModifyPosTransactionAction(
      contextId = "internal",
      manualDiscounts = listOf(
        ManualDiscount(
          label = name,
          operand = discountAmountBigDecimal,
          discountType = type.wrap(),
          level = null,
        ),
      ),
    )
  }

  // Reached only after a successful parse, so exactly one action is sent per successful submit.
  websocketCallback(action)

  // True tells submitDiscount to close the dialog.
  return true
}

/**
 * Dismiss dialog
 * @param show The state of the dialog
 */
private fun dismiss(show: MutableState<Boolean>, discountAmount: MutableState<String>) {
  // Writes through the shared state, so the caller's visibility flag changes too.
  show.value = false
  // Clearing the text makes the dialog start empty the next time it opens.
  discountAmount.value = ""
}

/**
 * Confirm current input and dismiss dialog if it was sent
 */
private fun submitDiscount(
  type: ManualDiscount.DiscountType,
  posTransaction: PosTransaction,
  saleBundle: PosTransaction.SaleBundle?,
  websocketCallback: (ClientSendable) -> Unit,
  discountAmount: MutableState<String>,
  show: MutableState<Boolean>,
) {
  // Empty input is treated as "0". Submitting an empty field therefore sends a zero discount and
  // closes the dialog instead of showing an error: "" becomes "0", which parses to 0, the action
  // is sent, and the dialog is dismissed.
  if (confirm(
      discountAmount = discountAmount.value.ifEmpty { "0" },
      type = type,
      posTransaction = posTransaction,
      saleBundle = saleBundle,
      websocketCallback = websocketCallback,
    )
  ) {
    // When the parse fails, the dialog stays open with the typed text kept; callers then set the
    // error flag from the remaining visibility.
    dismiss(show, discountAmount)
  }
}

/**
 * Dialog icon
 * @param type The type of discount to be added
 */
@Composable
private fun TypeIcon(type: ManualDiscount.DiscountType) {
  // The when covers both discount types exhaustively; a new type needs a branch here and in
  // TypeLabel.
  val icon = when (type) {
    ManualDiscount.DiscountType.ABSOLUTE -> Icons.Default.PriceChange
    ManualDiscount.DiscountType.RELATIVE -> Icons.Default.Percent
  }
  // No content description is set; the dialog title already names the discount type.
  Icon(imageVector = icon, contentDescription = null)
}

/**
 * Dialog title
 * @param type The type of discount to be added
 */
@Composable
private fun TypeLabel(
  type: ManualDiscount.DiscountType,
  translations: DiscountDialogTranslations,
) {
  // The title text comes from the translations, matching the icon chosen for the same type.
  Text(
    when (type) {
      ManualDiscount.DiscountType.ABSOLUTE -> translations.absoluteDiscount
      ManualDiscount.DiscountType.RELATIVE -> translations.relativeDiscount
    },
  )
}

/**
 * Dialog content
 */
@Composable
private fun DialogContent(
  type: ManualDiscount.DiscountType,
  posTransaction: PosTransaction,
  saleBundle: PosTransaction.SaleBundle?,
  websocketCallback: (ClientSendable) -> Unit,
  isErrorDelegate: MutableState<Boolean>,
  discountAmountDelegate: MutableState<String>,
  showDelegate: MutableState<Boolean>,
  translations: DiscountDialogTranslations,
  currencyDivider: String,
) {
  // Remembered for as long as the content stays composed, so the focus effect below targets the
  // same field.
  val focusRequester = remember { FocusRequester() }

  // The column has a fixed height of 330.dp whether or not the number pad is shown.
  Column(modifier = Modifier.height(330.dp)) {
    Row(
      modifier = Modifier,
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // Each edit replaces the stored amount with the field text after trimIndent; confirm parses
      // this stored string later.
      TextField(
        value = discountAmountDelegate.value,
        onValueChange = {
          discountAmountDelegate.value = it.trimIndent()
        },
        modifier = Modifier
          .fillMaxWidth()
          .focusRequester(focusRequester)
          .onEnter(
            remember(type, posTransaction, saleBundle, websocketCallback) {
              {
                // The lambda is remembered with the type, transaction, bundle and callback as
                // keys, so it is rebuilt when any of them changes. The delegates are stable state
                // objects read at call time, so they do not need to be keys.
                submitDiscount(
                  type = type,
                  posTransaction = posTransaction,
                  saleBundle = saleBundle,
                  websocketCallback = websocketCallback,
                  discountAmount = discountAmountDelegate,
                  show = showDelegate,
                )
                // The error flag ends up true exactly when the dialog is still shown, which means
                // the parse failed; on success the dialog is hidden and the flag is cleared.
                isErrorDelegate.value = showDelegate.value
              }
            },
          ),
        singleLine = true,
        label = { Text(translations.value) },
        trailingIcon = {
          IconButton(
            onClick = { discountAmountDelegate.value = "" },
          ) {
            // Clearing empties the text but leaves the error flag as it was until the next submit
            // or dismiss.
            Icon(Icons.Default.Clear, contentDescription = translations.clear)
          }
        },
        isError = isErrorDelegate.value,
        keyboardActions = remember(type, posTransaction, saleBundle, websocketCallback) {
          // The Done action runs the same submit-and-flag steps as Enter, so both paths behave the
          // same.
          KeyboardActions(onDone = {
            submitDiscount(
              type = type,
              posTransaction = posTransaction,
              saleBundle = saleBundle,
              websocketCallback = websocketCallback,
              discountAmount = discountAmountDelegate,
              show = showDelegate,
            )
            isErrorDelegate.value = showDelegate.value
          })
        },
      )

      // Runs once when the content enters composition and moves focus to the field, so typing goes
      // straight into it.
      LaunchedEffect(Unit) {
        focusRequester.requestFocus()
      }
    }

    // The number pad appears only when the IsDesktop flag is true; otherwise only the text field
    // is shown.
    if (IsDesktop.current.value) {
      Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        Column {
          // Each pad key is appended to the current text rather than replacing it, and the pad's
          // enter key runs the same submit path as the field.
          NumberPad(
            type = NumberPadType.AMOUNT_POSITIVE,
            currencyDivider = currencyDivider,
            onEnter = {
              submitDiscount(
                type = type,
                posTransaction = posTransaction,
                saleBundle = saleBundle,
                websocketCallback = websocketCallback,
                discountAmount = discountAmountDelegate,
                show = showDelegate,
              )
              isErrorDelegate.value = showDelegate.value
            },
            onInput = { discountAmountDelegate.value = discountAmountDelegate.value + it.trimIndent() },
          )
        }
      }
    }
  }
}

/**
 * A composable that emits nothing.
 */
internal val discountEmptyContent = @Composable {}
