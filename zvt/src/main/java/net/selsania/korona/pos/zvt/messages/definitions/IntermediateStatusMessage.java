package net.selsania.korona.pos.zvt.messages.definitions;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

import org.jspecify.annotations.Nullable;

/**
 * Intermediate status information (class 0x04, instruction 0xFF) that the terminal sends while a
 * transaction runs: the status byte, an optional timeout for the ECR and, for EXTENDED, text lines
 * in TLV tag 24.
 */
public final class IntermediateStatusMessage extends KnownMessage implements TlvMessage {

    private static final class Lazy {
        public static final Factory<IntermediateStatusMessage> FACTORY = new Factory<IntermediateStatusMessage>(InstructionClass.WRITE, 0xFF) {
            @Override
            public IntermediateStatusMessage create() {
                return new IntermediateStatusMessage(this);
            }
        };
    }

    private final AutoField<IntermediateStatus> intermediateStatus = field(Field.Factory.fixed(1), IntermediateStatus.getFieldFormat(), 0);
    /**
     * Present only when the message holds more than the control bytes and the status byte.
     */
    private final AutoField<@Nullable Duration> timeout4 = field(Field.Factory.fixed(1), FieldFormat.createTimeout(TimeUnit.MINUTES), 1, 4);
    private final ContainerAutoField tlv = tlvField();

    private IntermediateStatusMessage(final Factory<?> factory) {
        super(factory);
    }

    /**
     * The text lines of tag 24; empty when the message carries none.
     */
    public List<? extends String> getExtendedDescription() {
        return this.tlv.get(KnownTag.TAG_24).getList(KnownTag.TAG_07_STRING);
    }

    public IntermediateStatus getIntermediateStatus() {
        return this.intermediateStatus.get();
    }

    public @Nullable Duration getTimeout4() {
        return this.timeout4.get();
    }

    @Override
    public AutoContainer getTlv() {
        return this.tlv;
    }

    public void setExtendedDescription(final List<? extends String> value) {
        this.tlv.get(KnownTag.TAG_24).setList(KnownTag.TAG_07_STRING, value);
    }

    public void setIntermediateStatus(final IntermediateStatus value) {
        this.intermediateStatus.set(value);
    }

    public void setTimeout4(final @Nullable Duration value) {
        this.timeout4.set(value);
    }

    public static Factory<IntermediateStatusMessage> getFactory() {
        return Lazy.FACTORY;
    }
}
