/*
 * Maps every Resolving.Key to null, since the delegated lambda never reads its argument.
 */
package net.selsania.korona.pos.calculations.apiv3.masterdata

import net.selsania.korona.pos.calculations.core.masterdata.Resolving

private object DiscardKey8 : (Resolving.Key) -> Nothing? by {null}
