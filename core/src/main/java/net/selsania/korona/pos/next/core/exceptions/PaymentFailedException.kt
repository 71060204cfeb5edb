/*
 * Payment failure exception; a bare message defaults to the PAYMENT_FAILED key, while key-only
 * constructors use the key's text as the message.
 */
package net.selsania.korona.pos.next.core.exceptions

import net.selsania.korona.pos.next.model.core.MessageKey

class PaymentFailedException : NextException {

    constructor(message: String) : super(message, MessageKey.PAYMENT_FAILED)

    constructor(messageKey: MessageKey) : super(messageKey)

    constructor(messageKey: MessageKey, cause: Throwable) : super(messageKey, cause)

    constructor(message: String, messageKey: MessageKey) : super(message, messageKey)
}
