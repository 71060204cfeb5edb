package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Specifies the type {@link DiagnosisMessage}s to perform
 *
 */
public enum DiagnosisType {
    /**
     * If the PT is a switch (binary or LAN); optimization of the line configuration
     */
    CONFIGURATION_DIAGNOSIS(0x03),

    /**
     * If the PT is any ECR, optimization of the payment configuration
     */
    EMV_CONFIGURATION_DIAGNOSIS(0x04),

    /**
     * For a PT EP2 all information including the choice of protocols
     */
    EP2_CONFIGURATION(0x05),

    /**
     * For a PT EP2, determine the length of a status report
     */
    EXTENDED_DIAGNOSIS(0x02),

    /**
     * Tuning of the connection between PT and printer, only necessary for some PT when special
     * connection problems arise
     */
    LINE_DIAGNOSIS(0x01);

    /**
     * Holder class, so the field format is built only on the first call to getFieldFormat and not
     * when the enum loads.
     */
    private static final class Lazy {
        public static final FieldFormat<DiagnosisType> FIELD_FORMAT = new FieldFormat<DiagnosisType>() {
            private final FieldFormat<Integer> baseFormat = FieldFormat.createByteInt();

            @Override
            public DiagnosisType decode(ByteBuffer buf) throws IllegalArgumentException {
                // Reads one byte as an int and maps it to the constant with that wire number. An
                // unknown number throws IllegalArgumentException.
                return DiagnosisType.valueOf(baseFormat.decode(buf));
            }

            @Override
            public ByteBuffer encode(DiagnosisType value) {
                return baseFormat.encode(value.number());
            }
        };
    }

    private final int number;

    private DiagnosisType(final int number) {
        this.number = number;
    }

    public int number() {
        return number;
    }

    public static FieldFormat<DiagnosisType> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

    /**
     * Overloads the generated valueOf(String), which looks up by constant name. This one matches
     * the wire number instead.
     */
    private static DiagnosisType valueOf(int number) throws IllegalArgumentException {
        for (final DiagnosisType v : values()) {
            if (v.number() == number) {
                return v;
            }
        }
        throw new IllegalArgumentException(number + " is not a supported diagnosis type");
    }
}
