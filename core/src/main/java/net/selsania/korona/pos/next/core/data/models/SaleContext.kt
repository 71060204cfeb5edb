/*
 * Wraps a Sale so it can be passed as a ProducerContext.
 */
package net.selsania.korona.pos.next.core.data.models

import net.selsania.korona.pos.next.core.data.models.sale.Sale

data class SaleContext(val sale: Sale): ProducerContext
