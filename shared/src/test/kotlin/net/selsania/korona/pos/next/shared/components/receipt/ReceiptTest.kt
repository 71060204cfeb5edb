/*
 * Renders Receipt for a transaction with one sale bundle in EDIT view state and records every
 * ClientSendable it passes to its callback. The fixtures are built once per test instance: a
 * bundle named Coffee, a transaction holding only that bundle, and positional translation strings
 * whose labels the tests click. Each test opens the item dialog by clicking the product name,
 * takes an action there, and then checks the exact messages sent.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.ionspin.kotlin.bignum.decimal.toBigDecimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.datetime.Clock
import kotlinx.uuid.UUID
import kotlinx.uuid.generateUUID
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.model.app.message.CancelSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.ManualDiscount
import net.selsania.korona.pos.next.model.app.message.ModifySaleBundleAction
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.shared.theme.AppTheme

@OptIn(ExperimentalTestApi::class)
class ReceiptTest {

    /**
     * Each call draws a new random UUID, so two identifiers with the same name are still different
     * values.
     */
    private fun id(name: String) = Identifier(UUID.generateUUID(), name, "1")

    /**
     * Puts the given amount in the first, third and fourth positions and zero in the other two.
     */
    private fun price(gross: String) = PosTransaction.TotalPrice(
        gross.toBigDecimal(), "0".toBigDecimal(), gross.toBigDecimal(), gross.toBigDecimal(), "0".toBigDecimal()
    )

    private val now = Clock.System.now()

    /**
     * The sale carries the prices 2.50 and 5.00, and the bundle total repeats 5.00. The removal
     * test checks for this bundle's id.
     */
    private val bundle = PosTransaction.SaleBundle(
        UUID.generateUUID(),
        PosTransaction.SaleBundle.Sale(
            UUID.generateUUID(), "1", "Coffee", id("Coffee"), "2".toBigDecimal(), "1".toBigDecimal(), price("2.50"), price("5.00"), now
        ),
        additionalSalesVisibility = PosTransaction.SaleBundle.AdditionalSalesVisibility.VISIBLE.wrap(),
        total = price("5.00"),
    )

    /**
     * The state is simply the first TransactionState constant. The cashier's name is what the
     * discount test expects as the discount label.
     */
    private val transaction = PosTransaction(
        id = UUID.generateUUID(), number = "42", state = PosTransaction.TransactionState.entries.first().wrap(),
        creationTime = now, organizationalUnit = id("Shop"), pos = id("Till"), economicZone = id("Zone"),
        currency = PosTransaction.Currency(UUID.generateUUID(), "1", "Euro", "€", "EUR"), cashier = id("Anna"),
        sales = listOf(bundle),
        total = PosTransaction.Total("0".toBigDecimal(), "5".toBigDecimal(), "5".toBigDecimal(), "0".toBigDecimal()),
    )

    /**
     * The arguments are positional, so "Remove" and "Discount relative" must sit where Receipt
     * reads those labels, or the clicks find no node.
     */
    private val translations = ReceiptTranslations(
        "Amount", "Cashier", ",", "Customer", "Group", "Date", "de", "No.", "Nos.", "Unit", "POS", "Receipt",
        "Remove", "Return", "Discount absolute", "Discount relative", "Coupons", "Failure", "Terminal error",
        "Cancel receipt", "less", "Discount", "Warning", "Close", "Edit", "Edit note", "Image",
    )

    /** Shows the receipt of [transaction]; returns what it sends. */
    private fun ComposeUiTest.showReceipt(): List<ClientSendable> {
        // Holds the messages in send order. The first callback argument is ignored.
        val sent = mutableListOf<ClientSendable>()
        setContent {
            AppTheme {
                Box(Modifier.size(500.dp, 700.dp)) {
                    // The state holders are created directly with mutableStateOf, not remembered,
                    // so they keep the values they were given.
                    Receipt(
                        mutableStateOf(transaction), mutableStateOf(1), mutableStateOf(null), translations,
                        DiscountDialogTranslations("Absolute", "Relative", "Value", "Confirm", "Remove discount", "Clear"),
                        rememberScrollState(), mutableStateOf(ReceiptViewState.EDIT),
                    ) { _, message -> sent += message }
                }
            }
        }
        // The live list is returned, so messages sent by later clicks still show up in it.
        return sent
    }

    @Test
    fun `removing an entry from its item dialog cancels that sale bundle`() = runComposeUiTest {
        val sent = showReceipt()

        onNodeWithText("Coffee").performClick()
        onNodeWithText("Remove").performClick()

        // Exactly one message is expected, a cancel for this bundle with "internal" as its first
        // value. An extra message fails the comparison.
        assertEquals(listOf<ClientSendable>(CancelSaleBundleAction("internal", bundle.id)), sent)
    }

    @Test
    fun `a relative discount typed with a comma is sent for the sale bundle`() = runComposeUiTest {
        val sent = showReceipt()

        onNodeWithText("Coffee").performClick()
        onNodeWithText("Discount relative").performClick()
        // The comma is the decimal separator here. hasSetTextAction finds the input field without
        // depending on its label.
        onNode(hasSetTextAction()).performTextInput("12,5")
        // Enter confirms the value, so no confirm button is clicked.
        onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Enter) }

        // single() fails if nothing, or more than one message, was sent.
        val action = sent.single() as ModifySaleBundleAction
        assertEquals(bundle.id, action.saleBundleId)
        val discount = action.manualDiscounts!!.single()
        // "12,5" must arrive as 12.5.
        assertEquals("12.5".toBigDecimal(), discount.operand)
        // knownValue unwraps the enum wrapper to the plain discount type.
        assertEquals(ManualDiscount.DiscountType.RELATIVE, discount.discountType.knownValue)
        // The label is the cashier's name, not a translation string.
        assertEquals("Anna", discount.label)
    }
}
