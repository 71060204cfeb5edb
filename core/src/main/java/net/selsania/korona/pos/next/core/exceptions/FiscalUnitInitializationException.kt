/*
 * Signals failed fiscal unit setup through NextException, using GENERAL_ERROR when no key is
 * given; the companion builds text naming the unit type.
 */
package net.selsania.korona.pos.next.core.exceptions

import cloud.apiv3.model.FiscalUnit
import net.selsania.korona.pos.next.model.core.MessageKey

class FiscalUnitInitializationException : NextException {

    constructor() : super(MessageKey.GENERAL_ERROR)

    constructor(messageKey: MessageKey) : super(messageKey)

    constructor(messageKey: MessageKey, cause: Throwable) : super(messageKey, cause)

    constructor(cause: Throwable) : super(MessageKey.GENERAL_ERROR, cause)

    companion object {
        private const val DEFAULT_MESSAGE = "The initialization of the Fiscal Unit failed."

        // Appends the type to the default sentence; a null type is rendered as the text null.
        fun createMessageWithType(fiscalUnitType: FiscalUnit.TypeEnum?): String {
            return "$DEFAULT_MESSAGE Type: $fiscalUnitType"
        }
    }
}
