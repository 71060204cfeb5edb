/*
 * Encodes a string, UTF-8 by default, into a wrapping ByteBuffer.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import java.nio.ByteBuffer
import java.nio.charset.Charset

fun String.toByteBuffer(charset: Charset = Charsets.UTF_8): ByteBuffer = ByteBuffer.wrap(toByteArray(charset))
