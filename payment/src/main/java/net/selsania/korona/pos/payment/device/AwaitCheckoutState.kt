/*
 * Checks a Square terminal checkout once by its id. The lookup runs on the IO dispatcher, and its
 * status is written into the caller's shared reference. A CANCELED or COMPLETED status yields a
 * CheckoutStateReturn, while any other status waits 2.5 seconds and returns Unit.
 */
package net.selsania.korona.pos.payment.device

import com.squareup.square.exceptions.ApiException
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.payment.device.SquarePaymentCreditAuthorizationTerminalDevice.CheckoutState
import net.selsania.korona.pos.payment.device.SquarePaymentCreditAuthorizationTerminalDevice.CheckoutStateReturn
import net.selsania.korona.pos.payment.misc.model.PaymentFailedException

suspend fun SquarePaymentCreditAuthorizationTerminalDevice.awaitCheckoutState(
    checkoutStatus: Ref.ObjectRef<String>,
    checkoutId: String,
): Any {
    try {
        val checkoutResult = withContext(Dispatchers.IO) {
            this@awaitCheckoutState.squareClient.terminalApi.getTerminalCheckout(
                checkoutId
            )
        }
        // The status is stored before it is checked, so the caller sees every fetched status,
        // including ones that only lead to the wait.
        checkoutStatus.element = checkoutResult.checkout.status
        return when (checkoutStatus.element) {
            "CANCELED" -> {
                CheckoutStateReturn(
                    CheckoutState.CANCELED,
                    checkoutResult
                )
            }
            "COMPLETED" -> {
                CheckoutStateReturn(
                    CheckoutState.COMPLETED,
                    checkoutResult
                )
            }
            else -> {
                // delay returns Unit, which becomes the Any result for any status other than
                // CANCELED or COMPLETED.
                delay(2500)
            }
        }
    } catch (ex: ApiException) {
        // Only ApiException and IOException are logged and wrapped, both with the same message;
        // any other exception passes through unwrapped.
        LOG.error(ex.message, ex)
        throw PaymentFailedException(
            "Something went wrong when receiving payment status on the pos.",
            ex
        )
    } catch (ex: IOException) {
        LOG.error(ex.message, ex)
        throw PaymentFailedException(
            "Something went wrong when receiving payment status on the pos.",
            ex
        )
    }
}
