/*
 * Copies bytes out of a ByteBuffer or cuts a bounded view of it, and each method advances the
 * source position past the bytes it consumed.
 */
package net.selsania.korona.pos.zvt.messages;

import java.nio.ByteBuffer;

public final class ByteBufferUtils {
    private ByteBufferUtils() {
    }

    public static byte[] get(ByteBuffer byteBuffer) {
        return get(byteBuffer, byteBuffer.remaining());
    }

    public static byte[] get(ByteBuffer byteBuffer, int bytes) {
        byte[] ret = new byte[bytes];
        byteBuffer.get(ret);

        return ret;
    }

    public static ByteBuffer getSub(ByteBuffer byteBuffer, int newLimit) {
        ByteBuffer ret = byteBuffer.slice();
        // The view shares content with the source, and newLimit counts from the current position.
        ret.limit(newLimit);
        byteBuffer.position(byteBuffer.position() + newLimit);
        return ret;
    }
}
