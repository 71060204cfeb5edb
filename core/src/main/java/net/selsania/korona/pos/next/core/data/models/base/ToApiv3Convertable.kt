/*
 * A model that converts itself to its API v3 form T.
 */
package net.selsania.korona.pos.next.core.data.models.base

interface ToApiv3Convertable<T> {
    fun toApiv3(): T
}
