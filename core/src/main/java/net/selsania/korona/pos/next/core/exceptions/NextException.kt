/*
 * Each constructor fixes an immutable MessageKey and logs one warning under the concrete
 * subclass's logger.
 */
package net.selsania.korona.pos.next.core.exceptions

import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Base exception carrying a [MessageKey]; a warning is logged when it is created.
 */
open class NextException: RuntimeException {

    /**
     * this::class is the runtime class, so subclasses log under their own name.
     */
    private val logger: Logger = LoggerFactory.getLogger(this::class.java)

    val key: MessageKey

    constructor(messageKey: MessageKey) : super(messageKey.toString()) {
        logger.warn("{}", messageKey.toString())
        this.key = messageKey
    }

    /**
     * The message here comes from cause.toString(), not the key, and the logged text is
     * cause.message, possibly null.
     */
    constructor(messageKey: MessageKey, cause: Throwable): super(cause) {
        logger.warn("{}", cause.message)
        this.key = messageKey
    }

    constructor(message: String, messageKey: MessageKey): super(message) {
        logger.warn(message)
        this.key = messageKey
    }
}
