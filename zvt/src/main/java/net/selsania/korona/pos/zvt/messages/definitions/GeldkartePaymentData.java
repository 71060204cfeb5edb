/*
 * Wraps an opaque block of payment bytes as a field value. Decoding stores whatever
 * ByteBufferUtils.get reads from the buffer, and encoding writes the stored bytes back unchanged;
 * the bytes are not interpreted here.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.ByteBufferUtils;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public final class GeldkartePaymentData {
	private static final class Lazy {
		public static final FieldFormat<GeldkartePaymentData> FIELD_FORMAT = new FieldFormat<GeldkartePaymentData>() {
			@Override
			public GeldkartePaymentData decode(final ByteBuffer buf) {
				final GeldkartePaymentData ret = GeldkartePaymentData.create();
				ret.data = ByteBufferUtils.get(buf);
				return ret;
			}

			@Override
			public ByteBuffer encode(final GeldkartePaymentData value) {
				// ByteBuffer.wrap shares the stored array rather than copying it; a fresh instance
				// encodes as an empty buffer because data starts as an empty array.
				return ByteBuffer.wrap(value.data);
			}
		};
	}

	private byte[] data = new byte[0];

	private GeldkartePaymentData() {};

    /**
     * Both the getter and the setter clone, so neither lets a caller share the internal array; a
     * null argument to setRawData fails at clone() with NullPointerException.
     */
    public byte[] getRawData() {
        return this.data.clone();
    }

    public void setRawData(final byte[] value) {
        this.data = value.clone();
    }

    public static GeldkartePaymentData create() {
        return new GeldkartePaymentData();
    }

    public static FieldFormat<GeldkartePaymentData> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }
}
