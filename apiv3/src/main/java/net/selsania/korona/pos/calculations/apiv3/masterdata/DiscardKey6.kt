/*
 * Supplies a key resolver that ignores its Resolving.Key and always returns null.
 */
package net.selsania.korona.pos.calculations.apiv3.masterdata

import net.selsania.korona.pos.calculations.core.masterdata.Resolving

private object DiscardKey6 : (Resolving.Key) -> Nothing? by {null}
