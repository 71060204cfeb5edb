/*
 * Sealed marker for producer holders, so switches over it need no else.
 */
package net.selsania.korona.pos.next.core.data.models

sealed interface ProducerContext
