/*
 * Maps each ZVT bitmap number to its field layout and the typed format of its value, and keeps a
 * lookup from a Bitmap back to its typed definition. Each public constant is built through the
 * nested Factory, which creates the Bitmap with its inherited create and stores the pair in a
 * concurrent map keyed by that Bitmap. Because get and getFactroy are static members of
 * KnownBitmap, the first call to either runs the class's static initialization, so every constant
 * is registered before a lookup returns. Views made with as share a registered Bitmap but never
 * enter the map.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.selsania.korona.pos.zvt.I18N;
import net.selsania.korona.pos.zvt.messages.Bitmap;
import net.selsania.korona.pos.zvt.messages.BitmapDefinition;
import net.selsania.korona.pos.zvt.messages.Container;
import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

import org.jspecify.annotations.Nullable;

/**
 * Registry of the ZVT bitmaps (BMP) with the field layout and the value format of each. Every
 * constant registers its bitmap in the factory when the class initializes, so decoding knows all
 * of them from first use.
 */
public final class KnownBitmap<T> implements BitmapDefinition<T> {

    /**
     * Creates the bitmaps and keeps the typed definition of each.
     */
    private static final class Factory extends Bitmap.Factory {

        /**
         * The single registry instance is created when the first constant touches Factory. Its map
         * is therefore set up by its constructor before any create call on it runs.
         */
        public static final Factory INSTANCE = new Factory();

        /**
         * The map is keyed by Bitmap, so lookups depend on Bitmap's equals and hashCode. A
         * concurrent map lets lookups from any thread run without extra locking.
         */
        private final ConcurrentMap<Bitmap, KnownBitmap<?>> bitmaps = new ConcurrentHashMap<>();

        <T> KnownBitmap<T> create(int value, Field.Factory fieldFactory, FieldFormat<T> fieldFormat) {
            // The two-argument create is the inherited Bitmap.Factory method. Its result is
            // wrapped with the value format, and the constructor rejects a null from either side.
            final KnownBitmap<T> ret = new KnownBitmap<>(create(value, fieldFactory), fieldFormat);
            // put replaces an earlier entry for an equal Bitmap. If two constants used the same
            // value, get would return the one created later.
            bitmaps.put(ret.bitmap(), ret);
            return ret;
        }

        KnownBitmap<?> get(Bitmap bitmap) {
            // Returns null when nothing is registered for the bitmap. A null argument makes
            // ConcurrentHashMap throw NullPointerException.
            return bitmaps.get(bitmap);
        }
    }

    /**
     * Constants initialize top to bottom, and each registers itself as it is created. Fixed sizes
     * are byte counts: for example, BMP_04 reads 6 bytes of packed BCD at two digits per byte, so
     * up to 12 digits go into a BigInteger.
     */
    public static final KnownBitmap<Integer> BMP_01 = Factory.INSTANCE.create(0x01, Field.Factory.fixed(1), FieldFormat.createByteInt());
    public static final KnownBitmap<Integer> BMP_02 = Factory.INSTANCE.create(0x02, Field.Factory.fixed(1), FieldFormat.createByteInt());
    public static final KnownBitmap<Byte> BMP_03 = Factory.INSTANCE.create(0x03, Field.Factory.fixed(1), FieldFormat.createByte());
    public static final KnownBitmap<BigInteger> BMP_04 = Factory.INSTANCE.create(0x04, Field.Factory.fixed(6), FieldFormat.createPackedBcdBigInteger(6));
    public static final KnownBitmap<Integer> BMP_05 = Factory.INSTANCE.create(0x05, Field.Factory.fixed(1), FieldFormat.createByteInt());
    public static final KnownBitmap<Container> BMP_06 = Factory.INSTANCE.create(0x06, Field.Factory.tlv(), FieldFormat.createContainer());
    /**
     * Three bytes of packed BCD give a string of 6 digits; the 2-byte fields below give 4 digits
     * and the 4-byte BMP_29 gives 8.
     */
    public static final KnownBitmap<String> BMP_0B = Factory.INSTANCE.create(0x0B, Field.Factory.fixed(3), FieldFormat.createPackedBcdString(3, false));
    /**
     * The 3-byte field holds 6 BCD digits, one per letter of HHmmss. BMP_0D packs MMdd into 2
     * bytes and BMP_AA packs yyMMdd into 3 bytes in the same way.
     */
    public static final KnownBitmap<GregorianCalendar> BMP_0C = Factory.INSTANCE.create(0x0C, Field.Factory.fixed(3), FieldFormat.createPackedBcdCalendar("HHmmss"));
    public static final KnownBitmap<GregorianCalendar> BMP_0D = Factory.INSTANCE.create(0x0D, Field.Factory.fixed(2), FieldFormat.createPackedBcdCalendar("MMdd"));
    public static final KnownBitmap<String> BMP_0E = Factory.INSTANCE.create(0x0E, Field.Factory.fixed(2), FieldFormat.createPackedBcdString(2, false));
    public static final KnownBitmap<String> BMP_17 = Factory.INSTANCE.create(0x17, Field.Factory.fixed(2), FieldFormat.createPackedBcdString(2, false));
    public static final KnownBitmap<Byte> BMP_19 = Factory.INSTANCE.create(0x19, Field.Factory.fixed(1), FieldFormat.createByte());
    public static final KnownBitmap<String> BMP_22 = Factory.INSTANCE.create(0x22, Field.Factory.llvar(), FieldFormat.createMasked(FieldFormat.createPackedBcdString()));
    public static final KnownBitmap<String> BMP_23 = Factory.INSTANCE.create(0x23, Field.Factory.llvar(), FieldFormat.createPackedBcdString());
    public static final KnownBitmap<String> BMP_24 = Factory.INSTANCE.create(0x24, Field.Factory.lllvar(), FieldFormat.createPackedBcdString());
    public static final KnownBitmap<ErrorCode> BMP_27 = Factory.INSTANCE.create(0x27, Field.Factory.fixed(1), ErrorCode.FIELD_FORMAT);
    public static final KnownBitmap<String> BMP_29 = Factory.INSTANCE.create(0x29, Field.Factory.fixed(4), FieldFormat.createPackedBcdString(4, false));
    public static final KnownBitmap<String> BMP_2A = Factory.INSTANCE.create(0x2A, Field.Factory.fixed(15), FieldFormat.createString());
    public static final KnownBitmap<String> BMP_2D = Factory.INSTANCE.create(0x2D, Field.Factory.llvar(), FieldFormat.createString());
    public static final KnownBitmap<byte[]> BMP_2E = Factory.INSTANCE.create(0x2E, Field.Factory.lllvar(), FieldFormat.createByteArray());
    public static final KnownBitmap<String> BMP_37 = Factory.INSTANCE.create(0x37, Field.Factory.fixed(3), FieldFormat.createPackedBcdString(3, false));
    public static final KnownBitmap<String> BMP_3A = Factory.INSTANCE.create(0x3A, Field.Factory.fixed(2), FieldFormat.createPackedBcdString(2, false));
    public static final KnownBitmap<byte[]> BMP_3B = Factory.INSTANCE.create(0x3B, Field.Factory.fixed(8), FieldFormat.createByteArray());
    public static final KnownBitmap<byte[]> BMP_3C = Factory.INSTANCE.create(0x3C, Field.Factory.lllvar(), FieldFormat.createByteArray());
    public static final KnownBitmap<String> BMP_3D = Factory.INSTANCE.create(0x3D, Field.Factory.fixed(3), FieldFormat.createPackedBcdString(3, false));
    public static final KnownBitmap<CurrencyCode> BMP_49 = Factory.INSTANCE.create(0x49, Field.Factory.fixed(2), CurrencyCode.getFieldFormat());
    public static final KnownBitmap<String> BMP_4C = Factory.INSTANCE.create(0x4C, Field.Factory.llvar(), FieldFormat.createPackedBcdString());
    public static final KnownBitmap<SingleAmounts> BMP_60 = Factory.INSTANCE.create(0x60, Field.Factory.lllvar(), SingleAmounts.getFieldFormat());
    public static final KnownBitmap<Integer> BMP_70 = Factory.INSTANCE.create(0x70, Field.Factory.fixed(1), FieldFormat.createByteInt());
    public static final KnownBitmap<Integer> BMP_71 = Factory.INSTANCE.create(0x71, Field.Factory.fixed(4), FieldFormat.createInt());
    public static final KnownBitmap<ImageMimeType> BMP_72 = Factory.INSTANCE.create(0x72, Field.Factory.fixed(1), ImageMimeType.getFieldFormat());
    public static final KnownBitmap<ImageEncodingType> BMP_73 = Factory.INSTANCE.create(0x73, Field.Factory.fixed(1), ImageEncodingType.getFieldFormat());
    public static final KnownBitmap<Integer> BMP_74 = Factory.INSTANCE.create(0x74, Field.Factory.fixed(2), FieldFormat.createHiLowInt());
    public static final KnownBitmap<Integer> BMP_75 = Factory.INSTANCE.create(0x75, Field.Factory.fixed(2), FieldFormat.createHiLowInt());
    public static final KnownBitmap<String> BMP_87 = Factory.INSTANCE.create(0x87, Field.Factory.fixed(2), FieldFormat.createPackedBcdString(2, false));
    public static final KnownBitmap<String> BMP_88 = Factory.INSTANCE.create(0x88, Field.Factory.fixed(3), FieldFormat.createPackedBcdString(3, false));
    public static final KnownBitmap<Cardtype> BMP_8A = Factory.INSTANCE.create(0x8A, Field.Factory.fixed(1), Cardtype.FIELD_FORMAT);
    public static final KnownBitmap<String> BMP_8B = Factory.INSTANCE.create(0x8B, Field.Factory.llvar(), FieldFormat.createZString());
    public static final KnownBitmap<Integer> BMP_8C = Factory.INSTANCE.create(0x8C, Field.Factory.fixed(1), FieldFormat.createByteInt());
    public static final KnownBitmap<AdditionalEcData> BMP_92 = Factory.INSTANCE.create(0x92, Field.Factory.lllvar(), AdditionalEcData.getFieldFormat());
    public static final KnownBitmap<GeldkartePaymentData> BMP_9A = Factory.INSTANCE.create(0x9A, Field.Factory.lllvar(), GeldkartePaymentData.getFieldFormat());
    public static final KnownBitmap<Integer> BMP_A0 = Factory.INSTANCE.create(0xA0, Field.Factory.fixed(1), FieldFormat.createByteInt());
    public static final KnownBitmap<byte[]> BMP_A7 = Factory.INSTANCE.create(0xA7, Field.Factory.llvar(), FieldFormat.createByteArray());
    public static final KnownBitmap<GregorianCalendar> BMP_AA = Factory.INSTANCE.create(0xAA, Field.Factory.fixed(3), FieldFormat.createPackedBcdCalendar("yyMMdd"));
    public static final KnownBitmap<byte[]> BMP_AF = Factory.INSTANCE.create(0xAF, Field.Factory.lllvar(), FieldFormat.createByteArray());
    public static final KnownBitmap<byte[]> BMP_BA = Factory.INSTANCE.create(0xBA, Field.Factory.fixed(5), FieldFormat.createByteArray());
    public static final KnownBitmap<CardOutputDirection> BMP_D2 = Factory.INSTANCE.create(0xD2, Field.Factory.fixed(1), CardOutputDirection.getFieldFormat());
    public static final KnownBitmap<Integer> BMP_F0 = Factory.INSTANCE.create(0xF0, Field.Factory.fixed(1), FieldFormat.createByteInt());
    public static final KnownBitmap<CardReaderActivation> BMP_FA = Factory.INSTANCE.create(0xFA, Field.Factory.fixed(1), CardReaderActivation.getFieldFormat());

    private final Bitmap bitmap;

    private final FieldFormat<T> fieldFormat;

    private KnownBitmap(Bitmap bitmap, FieldFormat<T> fieldFormat) {
        // Both parts are required. A null here while a constant is being created fails the
        // initialization of the whole class, so no constant becomes usable.
        this.bitmap = Objects.requireNonNull(bitmap);
        this.fieldFormat = Objects.requireNonNull(fieldFormat);
    }

    /**
     * Another view of the same bitmap with a different value format. The view is not registered,
     * so get still returns the constant.
     */
    public <TT> KnownBitmap<TT> as(FieldFormat<TT> fieldFormat) {
        // The view keeps the same Bitmap and therefore the same field layout; only the value
        // format changes. Because it is not put in the map, the registry and the constant stay as
        // they were.
        return new KnownBitmap<>(bitmap, fieldFormat);
    }

    @Override
    public Bitmap bitmap() {
        return bitmap;
    }

    /**
     * Bitmaps without localized text give an empty string.
     */
    public String description() {
        try {
            // The resource key is the Bitmap's string form, so which text is found depends on how
            // Bitmap formats itself.
            return I18N.get().getBitmapDescription(bitmap.toString());
        } catch (MissingResourceException e) {
            // An empty string means "no text" to toString, so a resource entry whose text is empty
            // looks the same as a missing one.
            return "";
        }
    }

    @Override
    public FieldFormat<T> fieldFormat() {
        return fieldFormat;
    }

    @Override
    public String toString() {
        final String description = description();
        // With a description, the result is the bitmap's string, then " - ", then the text.
        // Without one, it is only the bitmap's string.
        return description.isEmpty() ? bitmap.toString() : bitmap.toString() + " - " + description;
    }

    /**
     * Returns null for a bitmap no constant registers.
     */
    public static @Nullable KnownBitmap<?> get(Bitmap bitmap) {
        // For the Bitmap of a view made with as, this returns the registered constant, which
        // carries the constant's own format rather than the view's.
        return Factory.INSTANCE.get(bitmap);
    }

    /**
     * The factory that decodes bitmaps into the registered instances.
     */
    public static Bitmap.Factory getFactroy() {
        // Returns the same factory object whose map get reads, so Bitmaps decoded through it can
        // be looked up in the registry.
        return Factory.INSTANCE;
    }
}
