/*
 * Unchecked exception whose message appends the given parameter after fixed text.
 */
package net.selsania.korona.pos.payment.misc.model

class MissingPaymentParameterException(parameter: String)
    : RuntimeException("Payment Failed because parameters are missing | Parameter : $parameter")
