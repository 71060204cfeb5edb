/*
 * Provides a function object that accepts any Resolving.Key and always answers null.
 */
package net.selsania.korona.pos.calculations.apiv3.masterdata

import net.selsania.korona.pos.calculations.core.masterdata.Resolving

private object DiscardKey7 : (Resolving.Key) -> Nothing? by {null}
