/*
 * Payment failure exception that can carry print documents alongside a message or cause. Each
 * constructor forwards to RuntimeException, and those taking a list store it after the super call.
 */
package net.selsania.korona.pos.payment.misc.model

import net.selsania.korona.pos.payment.misc.Payment

class PaymentFailedException : RuntimeException {

    /**
     * Stays empty unless a list-taking constructor sets it; being a var, holders of the exception
     * can replace it.
     */
    var printDocuments: List<Payment.PrintDocument> = emptyList()

    /**
     * Only this constructor adds the "Payment Failed | Reason :" prefix; every other one passes
     * the message unchanged.
     */
    internal constructor(message: String) : super("Payment Failed | Reason : $message")

    internal constructor(cause: Throwable) : super(cause)

    internal constructor(message: String, cause: Throwable) : super(message, cause)

    internal constructor(
        message: String,
        printDocuments: List<Payment.PrintDocument>,
    ) : super(message) {
        this.printDocuments = printDocuments
    }


    internal constructor(
        message: String,
        cause: Throwable,
        printDocuments: List<Payment.PrintDocument>,
    ) : super(message, cause) {
        this.printDocuments = printDocuments
    }

    internal constructor(
        cause: Throwable,
        printDocuments: List<Payment.PrintDocument>,
    ) : super(cause) {
        this.printDocuments = printDocuments
    }
}
