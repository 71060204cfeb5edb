/*
 * Builds and reads a message whose factory is tied to instruction class EXEC with code 0x70; its
 * only data is a TLV container, and the diagnosis type is read and written under tag TAG_1B.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import org.jspecify.annotations.Nullable;

public class DiagnosisMessage extends KnownMessage implements TlvMessage {

    /**
     * Java creates the factory only when getFactory first touches this holder class.
     */
    private static final class Lazy {
        public static final Factory<DiagnosisMessage> FACTORY = new Factory<DiagnosisMessage>(InstructionClass.EXEC, 0x70) {
            @Override
            public DiagnosisMessage create() {
                return new DiagnosisMessage(this);
            }
        };

        private Lazy() {
        }
    }

    public static Factory<DiagnosisMessage> getFactory() {
        return Lazy.FACTORY;
    }

    private final ContainerAutoField tlv = tlvField();

    protected DiagnosisMessage(Factory<?> factory) {
        super(factory);
    }

    public DiagnosisType getDiagnosisType() {
        return tlv.get(KnownTag.TAG_1B);
    }

    @Override
    public AutoContainer getTlv() {
        return tlv;
    }

    /**
     * Writes the same TAG_1B entry that getDiagnosisType reads back.
     */
    public void setDiagnosisType(@Nullable DiagnosisType value) {
        tlv.set(KnownTag.TAG_1B, value);
    }
}
