/*
 * Resolves nothing: the function object discards each Resolving.Key it receives and returns null.
 */
package net.selsania.korona.pos.calculations.apiv3.masterdata

import net.selsania.korona.pos.calculations.core.masterdata.Resolving

private object DiscardKey9 : (Resolving.Key) -> Nothing? by {null}
