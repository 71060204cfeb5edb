/*
 * Singleton string format for track data that delegates decode and encode unchanged to a masked
 * packed-BCD format built once in the private constructor.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Packed BCD track data format that masks its content.
 */
public final class TrackDataFieldFormat extends FieldFormat<String> {
    private static final FieldFormat<String> INSTANCE = new TrackDataFieldFormat();

    private final FieldFormat<String> baseFormat;

    private TrackDataFieldFormat() {
        baseFormat = FieldFormat.createMasked(FieldFormat.createPackedBcdString());
    }

    @Override
    public String decode(ByteBuffer buf) throws IllegalArgumentException {
        return baseFormat.decode(buf);
    }

    @Override
    public ByteBuffer encode(String value) {
        return baseFormat.encode(value);
    }

    /**
     * Always returns the one instance created at class initialization.
     */
    public static FieldFormat<String> create() {
        return INSTANCE;
    }
}
