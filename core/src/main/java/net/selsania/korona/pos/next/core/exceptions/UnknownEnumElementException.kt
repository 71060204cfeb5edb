/*
 * Flags an unrecognized enum value, keyed GENERAL_ERROR when built from a class.
 */
package net.selsania.korona.pos.next.core.exceptions

import kotlin.reflect.KClass
import net.selsania.korona.pos.next.model.core.MessageKey

class UnknownEnumElementException : NextException {
    companion object {
        fun clazzMessage(clazz: KClass<out Any>): String {
            // Builds the text from the class's simpleName, which is null for anonymous classes.
            return "Entity of Object ${clazz.simpleName} could not be found"
        }
    }

    constructor(clazz: KClass<out Any>) : super(clazzMessage(clazz), MessageKey.GENERAL_ERROR)

    constructor(message: String, messageKey: MessageKey) : super(message, messageKey)
}
