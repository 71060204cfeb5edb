/*
 * Provides a factory with defaults for NumberRange, so callers give the function and only the
 * fields they use.
 */
package net.selsania.korona.pos.calculations.core.number

import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.masterdata.ExternalSystemCallReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference

/**
 * Nullable references are converted with toMaybe before NumberRange receives them. Arguments are
 * passed by position, so this order must match the NumberRange constructor. caseSensitive defaults
 * to false.
 */
fun createNumberRange(
    function: NumberRange.Function,
    expression: String = "",
    regularExpression: String = "",
    caseSensitive: Boolean = false,
    externalSystemCall: ExternalSystemCallReference? = null,
    tag: TagReference? = null,
    voucherDefinition: VoucherDefinitionReference? = null,
): NumberRange = NumberRange(
    function,
    expression,
    regularExpression,
    caseSensitive,
    externalSystemCall.toMaybe(),
    tag.toMaybe(),
    voucherDefinition.toMaybe()
)
