/*
 * Maps typed message classes onto the generic Message encoding. Subclasses register field holders
 * in their constructors: fixed fields keyed by position index in a TreeMap, and bitmap fields
 * keyed by Bitmap. toMessage copies the holders' Field objects into a Message.Builder, fixed
 * fields in index order and then bitmap fields sorted by their order value. decode parses a buffer
 * with a factory built from the fixed fields' factories, checks the control bytes, and hands each
 * parsed field back to its holder. Decoder selects the subclass factory by the two control bytes
 * of an incoming DataUnit, creates a fresh message and decodes it. Fields must be registered
 * before encode or decode, since both only see registered holders.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.selsania.korona.pos.zvt.io.DataUnit;
import net.selsania.korona.pos.zvt.messages.Bitmap;
import net.selsania.korona.pos.zvt.messages.BitmapDefinition;
import net.selsania.korona.pos.zvt.messages.Container;
import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;
import net.selsania.korona.pos.zvt.messages.Message;

import org.jspecify.annotations.Nullable;

public abstract class KnownMessage {

    /**
     * Holds a list of Field objects converted to and from T through format. get and set act on one
     * value, but addField can append more, so a decoded repeated bitmap field keeps every
     * occurrence.
     */
    public static class AutoField<T> {

        protected final Field.Factory fieldFactory;

        protected final FieldFormat<T> format;

        protected final List<Field> value = new ArrayList<>(1);

        protected AutoField(final Field.Factory fieldFactory, final FieldFormat<T> format) {
            this.fieldFactory = Objects.requireNonNull(fieldFactory);
            this.format = Objects.requireNonNull(format);
        }

        public T get() {
            if (!isSet()) {
                return null;
            }
            // Only the first stored field is converted; extra fields added by decode are ignored
            // here.
            return value.get(0).get(format);
        }

        public boolean isSet() {
            return !value.isEmpty();
        }

        /**
         * Replaces everything, including extra decoded fields; null leaves the holder unset.
         */
        public void set(final T value) {
            this.value.clear();
            if (value != null) {
                this.value.add(fieldFactory.create(format, value));
            }
        }

        /**
         * Appends without clearing, so decode can collect several occurrences of the same bitmap.
         */
        void addField(final Field field) {
            value.add(field);
        }

        void clearFields() {
            value.clear();
        }

        List<? extends Field> listFields() {
            return value;
        }
    }

    /**
     * Values of the first control byte in response messages.
     */
    public static enum CommandClassReturnCode {

        NEGATIVE(0x84),
        POSITIVE(0x80);

        private static final CommandClassReturnCode[] VALUES;

        static {
            // Builds a lookup table indexed by the unsigned byte value. It starts with 0x84 slots
            // and grows to 0x85 so NEGATIVE (0x84) fits; POSITIVE (0x80) already fits.
            CommandClassReturnCode[] ret = new CommandClassReturnCode[0x84];
            for (final CommandClassReturnCode value : CommandClassReturnCode.values()) {
                final int index = value.value() & 0xff;
                if (ret.length <= index) {
                    ret = Arrays.copyOf(ret, index + 1);
                }
                ret[index] = value;
            }
            VALUES = ret;
        }

        private final byte value;

        private CommandClassReturnCode(final int value) {
            this.value = (byte) value;
        }

        public byte value() {
            return value;
        }

        public static CommandClassReturnCode valueOf(final byte value) {
            // The mask turns the signed byte into 0..255: (byte) 0x84 is -124 and becomes 132,
            // giving NEGATIVE. Any byte without a constant, e.g. 0x81 or 0xff, gives null.
            final int index = value & 0xff;
            return index < VALUES.length ? VALUES[index] : null;
        }
    }

    /**
     * Keeps a Support view over a TLV Container in step with the single stored Field, in both
     * directions. Changes to the field list rebuild the Support through refreshSupport. Edits made
     * through the Support fire modificationListener, and refreshValue then rewrites the field list
     * from the Support's container.
     */
    public static final class ContainerAutoField extends IndexedAutoField<Container> implements AutoContainer {

        /**
         * The listener is assigned before the constructor body runs, so the set(null) call in the
         * constructor already has it.
         */
        private final AutoContainer.Support.ModificationListener modificationListener = container -> refreshValue();

        private AutoContainer.Support support;

        private ContainerAutoField() {
            // Order Integer.MAX_VALUE sorts this field after every bitmap field with a smaller
            // order when encoding.
            super(Field.Factory.tlv(), FieldFormat.createContainer(), Integer.MAX_VALUE);
            set(null);
        }

        @Override
        public void clear() {
            support.clear();
        }

        @Override
        public void clear(final KnownTag tag) {
            support.clear(tag);
        }

        @Override
        public AutoContainer get(final KnownTag.Constructed tag) {
            return support.get(tag);
        }

        @Override
        public <T> @Nullable T get(final KnownTag.Primitive<T> tag) throws IllegalArgumentException {
            return support.get(tag);
        }

        @Override
        public <T> List<T> getEntries(final Converter<? extends T> converter) {
            return support.getEntries(converter);
        }

        @Override
        public <T> List<? extends T> getList(final KnownTag.Primitive<T> tag) {
            return support.getList(tag);
        }

        @Override
        public boolean has(final KnownTag tag) {
            return support.has(tag);
        }

        @Override
        public boolean isEmpty() {
            return support.isEmpty();
        }

        @Override
        public boolean isSet() {
            // Uses the Support rather than the field list. refreshValue stores no field for an
            // empty container, so both views agree on "unset".
            return (!support.isEmpty());
        }

        @Override
        public void set(final Container value) {
            super.set(value);
            // Rebuilds the Support from the field just stored, read back through format, so later
            // edits go through the new Support.
            refreshSupport();
        }

        @Override
        public <T> void set(final KnownTag.Primitive<T> tag, final @Nullable T value) {
            support.set(tag, value);
        }

        @Override
        public <T> void setEntries(final Converter<? super T> converter, final List<? extends T> value) {
            support.setEntries(converter, value);
        }

        @Override
        public void setList(final List<? extends Container> value) {
            super.setList(value);
            refreshSupport();
        }

        @Override
        public <T> void setList(final KnownTag.Primitive<T> tag, final List<? extends T> value) {
            support.setList(tag, value);
        }

        @Override
        public String toString() {
            return support.toString();
        }

        /**
         * When several BMP_06 fields arrive, the Support is rebuilt from the first one only.
         */
        @Override
        void addField(final Field field) {
            super.addField(field);
            refreshSupport();
        }

        @Override
        void clearFields() {
            super.clearFields();
            refreshSupport();
        }

        private void refreshSupport() {
            Container container = null;
            if (!value.isEmpty()) {
                container = value.get(0).get(format);
            }
            if (container == null) {
                // An absent or null container is replaced by an empty one, so Support.create
                // always gets a container.
                container = Container.create();
            }
            support = Support.create(container, modificationListener);
        }

        private void refreshValue() {
            value.clear();
            // An emptied Support leaves the list empty, so fillFields then emits no BMP_06 field
            // at all.
            if (!support.isEmpty()) {
                value.add(fieldFactory.create(format, support.getContainer()));
            }
        }

        private static ContainerAutoField create() {
            return new ContainerAutoField();
        }
    }

    /**
     * Dispatches incoming data units to message factories by their two control bytes, paired with
     * an optional caller-chosen value returned alongside the message.
     */
    public static final class Decoder<U> {

        public static final class Builder<U> {

            /**
             * Registering a second factory with the same indicator replaces the first.
             */
            private final ConcurrentMap<Message.Indicator, Entry<?, U>> messageTypeRegistry = new ConcurrentHashMap<>();

            private Builder() {
                // NOP
            }

            public Builder<U> add(final Factory<?> factory) {
                // The single-argument form registers the factory with a null value.
                add(factory, null);
                return this;
            }

            public Builder<U> add(final Factory<?>... factories) {
                for (final Factory<?> factory : factories) {
                    add(factory);
                }
                return this;
            }

            public <T extends KnownMessage> Builder<U> add(final Factory<T> factory, final U value) {
                messageTypeRegistry.put(factory.getIndicator(), Entry.create(factory, value));
                return this;
            }

            public Decoder<U> createDecoder() {
                return Decoder.create(this);
            }

            private static <U> Builder<U> create() {
                return new Builder<>();
            }
        }

        public static final class Result<T extends KnownMessage, U> {

            private final T message;

            private final U value;

            Result(final T message, final U value) {
                this.message = message;
                this.value = value;
            }

            public T getMessage() {
                return message;
            }

            public U getValue() {
                return value;
            }
        }

        private static final class Entry<T extends KnownMessage, U> {

            private final Factory<T> factory;

            private final U value;

            private Entry(final Factory<T> factory, final U value) {
                this.factory = factory;
                this.value = value;
            }

            protected Result<T, U> decode(final DataUnit dataUnit) {
                // Each decode creates a new message instance, so results never share field
                // holders.
                final KnownMessage ret = factory.create();
                ret.decode(dataUnit.toByteBuffer());
                return createResult(ret);
            }

            private Result<T, U> createResult(final KnownMessage knownMessage) {
                return new Result<>(factory.castMessage(knownMessage), value);
            }

            public static <T extends KnownMessage, U> Entry<T, U> create(final Factory<T> factory, final U value) {
                return new Entry<>(factory, value);
            }
        }

        private final Map<Message.Indicator, Entry<?, U>> messageTypeRegistry;

        private Decoder(final Builder<U> builder) {
            // Takes a copy, so adding to the Builder later does not change Decoders already
            // created.
            final Map<Message.Indicator, Entry<?, U>> messageTypeRegistry = new HashMap<>();
            messageTypeRegistry.putAll(builder.messageTypeRegistry);
            this.messageTypeRegistry = Collections.unmodifiableMap(messageTypeRegistry);
        }

        public Result<?, U> decode(final DataUnit dataUnit) {
            final Entry<?, U> entry =
                            messageTypeRegistry.get(Message.Indicator.create(dataUnit.control1(), dataUnit.control2()));
            if (entry == null) {
                return null;
            }
            return entry.decode(dataUnit);
        }

        public static <U> Builder<U> build() {
            return Builder.create();
        }

        private static <U> Decoder<U> create(final Builder<U> builder) {
            return new Decoder<>(builder);
        }
    }

    /**
     * Binds a message subclass to its indicator and creates instances of it.
     */
    public static abstract class Factory<T extends KnownMessage> {

        private final Message.Indicator indicator;

        protected Factory(final CommandClassReturnCode ccrc, final int aprc) {
            // The int is cast to a byte, keeping only the low 8 bits: 0x180 and 0x80 give the same
            // indicator.
            this(Message.Indicator.create(ccrc.value(), (byte) aprc));
        }

        protected Factory(final InstructionClass clazz, final int instr) {
            this(Message.Indicator.create(clazz.value(), (byte) instr));
        }

        private Factory(final Message.Indicator indicator) {
            this.indicator = Objects.requireNonNull(indicator);
        }

        public final T castMessage(final KnownMessage message) {
            // Entry passes only messages produced by this same factory's create(), so the object
            // is a T.
            return (T) message; // this cast is save because the referencing Factory is from and to T
        }

        public abstract T create();

        public final Message.Indicator getIndicator() {
            return indicator;
        }
    }

    /**
     * Adds list access and an order value that fillFields uses to sort bitmap fields when
     * encoding.
     */
    public static class IndexedAutoField<T> extends AutoField<T> {

        private final int order;

        protected IndexedAutoField(final Field.Factory fieldFactory, final FieldFormat<T> format, final int order) {
            super(fieldFactory, format);
            this.order = order;
        }

        public List<? extends T> getList() {
            // Returns a new list of converted values; changing it does not change the stored
            // fields.
            final List<T> ret = new ArrayList<>(value.size());
            for (final Field field : value) {
                ret.add(field.get(format));
            }
            return ret;
        }

        /**
         * A null or empty list leaves the holder unset.
         */
        public void setList(final @Nullable List<? extends T> value) {
            this.value.clear();
            if (value != null) {
                for (final T t : value) {
                    this.value.add(fieldFactory.create(format, t));
                }
            }
        }
    }

    /**
     * Values of the first control byte in command messages.
     */
    public static enum InstructionClass {

        ADMI(0x08),
        AUTO(0x07),
        CNTR(0x02),
        DIAG(0x01),
        EXEC(0x06),
        READ(0x05),
        STAT(0x03),
        WRITE(0x04);

        private static final InstructionClass[] VALUES;

        static {
            // The table starts with 8 slots and grows to 9 for ADMI (0x08). valueOf therefore
            // returns null for 0x00 and for any byte above 0x08.
            InstructionClass[] ret = new InstructionClass[0x08];
            for (final InstructionClass value : InstructionClass.values()) {
                final int index = value.value() & 0xff;
                if (ret.length <= index) {
                    ret = Arrays.copyOf(ret, index + 1);
                }
                ret[index] = value;
            }
            VALUES = ret;
        }

        private final byte value;

        private InstructionClass(final int value) {
            this.value = (byte) value;
        }

        public byte value() {
            return value;
        }

        public static InstructionClass valueOf(final byte value) {
            final int index = value & 0xff;
            return index < VALUES.length ? VALUES[index] : null;
        }
    }

    /**
     * Minimum number of buffer bytes that must remain before decoding for an optional fixed field
     * to be parsed.
     */
    private static final class FieldInfo {

        private final int minMessageBytes;

        FieldInfo(final int minMessageBytes) {
            this.minMessageBytes = minMessageBytes;
        }

        public int getMinMessageBytes() {
            return minMessageBytes;
        }
    }

    /**
     * Sorts ascending by order. Entries with equal order keep the copied list's order, which
     * follows ConcurrentHashMap iteration and is unspecified.
     */
    private static final Comparator<Map.Entry<Bitmap, IndexedAutoField<?>>> BITMAP_ENTRY_ORDER =

                    new Comparator<Map.Entry<Bitmap, IndexedAutoField<?>>>() {

                        @Override
                        public int compare(final Map.Entry<Bitmap, IndexedAutoField<?>> o1,
                                        final Map.Entry<Bitmap, IndexedAutoField<?>> o2) {
                            final int x = o1.getValue().order;
                            final int y = o2.getValue().order;
                            return x < y ? -1 : x == y ? 0 : +1;
                        }
                    };

    private final ConcurrentMap<Bitmap, IndexedAutoField<?>> bitmapFields = new ConcurrentHashMap<>();

    private final ConcurrentMap<Integer, FieldInfo> fixedFieldInfos = new ConcurrentHashMap<>();

    /**
     * A TreeMap, so iteration runs by ascending index; both encoding and the positional matching
     * in decode rely on this.
     */
    private final SortedMap<Integer, AutoField<?>> fixedFields = new TreeMap<>();

    private final Message.Indicator indicator;

    protected KnownMessage(final Factory<?> factory) {
        this(factory.getIndicator());
    }

    private KnownMessage(final Message.Indicator indicator) {
        this.indicator = Objects.requireNonNull(indicator);
    }

    public ByteBuffer encode() {
        return toMessage().encode();
    }

    /**
     * Reads the same byte as getInstructionCode; which getter applies depends on whether the
     * message is a response or a command.
     */
    public final int getApplicationReturnCode() {
        return indicator.getControl2() & 0xff;
    }

    public final CommandClassReturnCode getCommandClassReturnCode() {
        // Returns null for command messages, since e.g. control byte 0x06 has no constant here.
        return CommandClassReturnCode.valueOf(indicator.getControl1());
    }

    public final InstructionClass getInstructionClass() {
        // Returns null for response messages: 0x80 gives index 128, which lies beyond the 9-slot
        // table.
        return InstructionClass.valueOf(indicator.getControl1());
    }

    public final int getInstructionCode() {
        return indicator.getControl2() & 0xff;
    }

    public Message toMessage() {
        final Message.Builder builder = Message.createBuilder(indicator);
        fillFields(builder);
        return builder.create();
    }

    protected final <T> IndexedAutoField<T> field(final Bitmap bitmap, final FieldFormat<T> fieldFormat, final int order) {
        // A second registration for the same bitmap replaces the earlier holder in bitmapFields.
        // The earlier holder is then neither encoded nor filled by decode.
        final IndexedAutoField<T> ret = new IndexedAutoField<>(bitmap.getFieldFactory(), fieldFormat, order);
        bitmapFields.put(bitmap, ret);
        return ret;
    }

    protected final <T> IndexedAutoField<T> field(final BitmapDefinition<T> definition) {
        // Order 0 places this field before fields registered with a larger order, such as the TLV
        // field.
        return field(definition, 0);
    }

    protected final <T> IndexedAutoField<T> field(final BitmapDefinition<T> definition, final int order) {
        return field(definition.bitmap(), definition.fieldFormat(), order);
    }

    protected final <T> AutoField<T> field(final Field.Factory fieldFactory, final FieldFormat<T> format, final int index) {
        // Without FieldInfo the field is expected in every decoded message, whatever the buffer
        // length.
        return field(fieldFactory, format, index, null);
    }

    protected final <T> AutoField<T> field(final Field.Factory fieldFactory, final FieldFormat<T> format, final int index,
                    final int minMessageBytes) {
        return field(fieldFactory, format, index, new FieldInfo(minMessageBytes));
    }

    protected final <T> ContainerAutoField tlvField() {
        final ContainerAutoField ret = ContainerAutoField.create();
        // Registered under BMP_06, replacing any holder registered earlier for that bitmap.
        bitmapFields.put(KnownBitmap.BMP_06.bitmap(), ret);
        return ret;
    }

    final Map<Bitmap, IndexedAutoField<?>> bitmapFields() {
        return bitmapFields;
    }

    void decode(final ByteBuffer buf) {
        // The length is taken once, before any parsing, and compared against each optional field's
        // minimum.
        final int remaining = buf.remaining();
        final List<Field.Factory> fixedFieldsFactories = new ArrayList<>(fixedFields.size());
        for (final Map.Entry<Integer, AutoField<?>> entry : fixedFields.entrySet()) {
            final int index = entry.getKey();
            final AutoField<?> field = entry.getValue();
            // Fixed holders are cleared even when skipped, so a field absent from a short message
            // reads as unset.
            field.clearFields();
            final FieldInfo fieldInfo = fixedFieldInfos.get(index);
            // For example, with minMessageBytes 10 and only 8 bytes remaining, this field's
            // factory is left out and the parser does not expect it.
            if (fieldInfo != null && remaining < fieldInfo.getMinMessageBytes()) {
                continue;
            }
            fixedFieldsFactories.add(field.fieldFactory);
        }
        final Message.Factory factory = Message.createFactory(KnownBitmap.getFactroy(), fixedFieldsFactories);
        final Message message = factory.decode(buf);
        // By this point the fixed holders are already cleared, but the bitmap holders still hold
        // their old values.
        if (!indicator.equals(message.getIndicator())) {
            throw new IllegalArgumentException("invalide message control field");
        }
        // Bitmap holders are emptied only after the indicator check, and are refilled by the
        // visitor below.
        for (final AutoField<?> field : bitmapFields.values()) {
            field.clearFields();
        }
        message.visitFields(new Field.Visitor() {

            private int fixedIndex;

            @Override
            public void visitBitmapedField(final Bitmap bitmap, final Field field) {
                final AutoField<?> autoField = bitmapFields.get(bitmap);
                // Bitmaps without a registered holder are dropped silently.
                if (autoField != null) {
                    autoField.addField(field);
                }
            }

            @Override
            public void visitField(final Field field) {
                // The n-th visited fixed field is looked up under key n: the first under 0, the
                // second under 1.
                final AutoField<?> autoField = fixedFields.get(fixedIndex++);
                autoField.addField(field);
            }
        });
    }

    final SortedMap<Integer, AutoField<?>> fixedFields() {
        return fixedFields;
    }

    final Message.Indicator indicator() {
        return indicator;
    }

    private <T> AutoField<T> field(final Field.Factory fieldFactory, final FieldFormat<T> format, final int index,
                    final FieldInfo fieldInfo) {
        // Rejects negative and duplicate indexes, so each position has exactly one holder.
        if (index < 0) {
            throw new IllegalArgumentException("index must not be negative");
        }
        if (fixedFields.containsKey(index)) {
            throw new IllegalStateException("index already in use");
        }
        final AutoField<T> ret = new AutoField<>(fieldFactory, format);
        fixedFields.put(index, ret);
        if (fieldInfo != null) {
            fixedFieldInfos.put(index, fieldInfo);
        }
        return ret;
    }

    private void fillFields(final Message.Builder builder) {
        // Fixed fields contribute only their first stored field, in ascending index order.
        for (final AutoField<?> field : fixedFields.values()) {
            if (field.isSet()) {
                builder.add(field.listFields().get(0));
            }
        }
        // The entries are copied into a list to sort them, since the concurrent map has no order
        // of its own.
        final ArrayList<Map.Entry<Bitmap, IndexedAutoField<?>>> bitmapEntries = new ArrayList<>(bitmapFields.entrySet());
        Collections.sort(bitmapEntries, BITMAP_ENTRY_ORDER);
        for (final Map.Entry<Bitmap, ? extends AutoField<?>> entry : bitmapEntries) {
            final Bitmap bitmap = entry.getKey();
            final AutoField<?> field = entry.getValue();
            // Bitmap fields contribute every stored field, so repeated occurrences kept by decode
            // are encoded again.
            for (final Field f : field.listFields()) {
                builder.add(bitmap, f);
            }
        }
    }

    /**
     * Merges a date field and a time field into a new calendar that starts at the current instant.
     * Parts not supplied keep their current values: with only a date, the time of day and
     * milliseconds are those of now. Returns null only when both fields are unset.
     */
    protected static GregorianCalendar getDateTime(final AutoField<GregorianCalendar> dateField,
                    final AutoField<GregorianCalendar> timeField) {
        final GregorianCalendar date = dateField.get();
        final GregorianCalendar time = timeField.get();
        if (date == null && time == null) {
            return null;
        }
        final GregorianCalendar ret = new GregorianCalendar();
        if (date != null) {
            // BMP_0D carries month and day only, so its year stays now's
            if (dateField.format != KnownBitmap.BMP_0D.fieldFormat()) {
                ret.set(Calendar.YEAR, date.get(Calendar.YEAR));
            }
            ret.set(Calendar.MONTH, date.get(Calendar.MONTH));
            ret.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        }
        if (time != null) {
            ret.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            ret.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            ret.set(Calendar.SECOND, time.get(Calendar.SECOND));
        }
        return ret;
    }

    /**
     * Both holders receive the same full calendar value; passing null leaves both unset.
     */
    protected static void setDateTime(final AutoField<GregorianCalendar> dateField,
                    final AutoField<GregorianCalendar> timeField, final GregorianCalendar value) {
        dateField.set(value);
        timeField.set(value);
    }
}
