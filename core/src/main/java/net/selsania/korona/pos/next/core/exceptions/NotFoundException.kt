/*
 * Reports a missing entity, named either by its class or by a message key, always through
 * NextException.
 */
package net.selsania.korona.pos.next.core.exceptions

import kotlin.reflect.KClass
import net.selsania.korona.pos.next.model.core.MessageKey

class NotFoundException : NextException {
    companion object {
        fun clazzMessage(clazz: KClass<out Any>): String {
            // simpleName is null for anonymous classes, which then prints as null.
            return "Entity of Object ${clazz.simpleName} could not be found"
        }
    }

    constructor(clazz: KClass<out Any>) : super(clazzMessage(clazz), MessageKey.GENERAL_ERROR)

    constructor(messageKey: MessageKey) : super(messageKey)

    constructor(messageKey: MessageKey, cause: Throwable) : super(messageKey, cause)
}
