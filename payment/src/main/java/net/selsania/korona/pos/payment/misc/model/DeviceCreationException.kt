/*
 * Unchecked exception; only the message-only constructor is public, the cause-taking one is
 * module-internal.
 */
package net.selsania.korona.pos.payment.misc.model

class DeviceCreationException : RuntimeException {

    constructor(message: String) : super(message)

    internal constructor(message: String, cause: Throwable) : super(message, cause)

}
