/*
 * Because it is sealed, every subtype must be declared in this module and package.
 */
package net.selsania.korona.pos.next.core.data.models.listener

sealed interface Listener
