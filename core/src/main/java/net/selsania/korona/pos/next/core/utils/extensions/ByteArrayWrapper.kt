/*
 * Wraps a raw byte array in a ByteArrayWrapper.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import cloud.apiv3.model.wrapper.ByteArrayWrapper

fun ByteArray.wrap() = ByteArrayWrapper(this)
