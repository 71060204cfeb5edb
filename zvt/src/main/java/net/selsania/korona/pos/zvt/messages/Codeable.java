package net.selsania.korona.pos.zvt.messages;

import java.nio.ByteBuffer;

/**
 * Interface implemented by every class which can be encoded to be sent to a PT
 * or ECR.
 */
public interface Codeable {
    /**
     * Interface for a type which can create an instance of type T from the data of a ByteBuffer.
     *
     * @param <T> result type
     */
    interface Factory<T extends Codeable> {
        /**
         * Create an instance of the T type from the data of buf.
         *
         * @param buf buffer containing the data to create the instance
         * @return new created T instance
         */
        T decode(ByteBuffer buf);
    }

    /**
     * Encoded representation to be sent to a PT or ECR.
     *
     * @return encoded representation
     */
    ByteBuffer encode();
}
