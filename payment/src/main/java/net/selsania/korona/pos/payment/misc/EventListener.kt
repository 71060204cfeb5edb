/*
 * Single-method callback receiving Event values, such as message or execution-finished
 * notifications, from operations without return values.
 */
package net.selsania.korona.pos.payment.misc

interface EventListener {
    fun processEvent(event: Event)
}
