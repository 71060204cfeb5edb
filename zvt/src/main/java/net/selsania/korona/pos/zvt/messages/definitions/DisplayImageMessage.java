/*
 * Carries an image to show on the display, optionally split into chunks. The chunk count and
 * index, image id, size, MIME type, encoding and display duration are bitmap fields, while the
 * image bytes travel in the TLV container under TAG_1C. Each getter and setter only reads or
 * writes its AutoField or that container entry. Instances come from the factory, which goes
 * through create() to reach the private constructor.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import org.jspecify.annotations.Nullable;

public final class DisplayImageMessage extends KnownMessage implements TlvMessage {
    /**
     * Holder class, so FACTORY is built on the first getFactory() call rather than when
     * DisplayImageMessage itself is loaded; the factory is set up with instruction class EXEC and
     * code 0xF0 and passes itself to create().
     */
    private static final class Lazy {
        public static final Factory<DisplayImageMessage> FACTORY = new Factory<DisplayImageMessage>(InstructionClass.EXEC, 0xF0) {
            @Override
            public DisplayImageMessage create() {
                return DisplayImageMessage.create(this);
            }
        };
    }

    /**
     * Each field is bound to one bitmap through field(...), and every one is declared nullable, so
     * callers of the matching getters must handle null.
     */
    private final AutoField<@Nullable Integer> chunkCount = field(KnownBitmap.BMP_74);
    private final AutoField<@Nullable Integer> chunkIndex = field(KnownBitmap.BMP_75);
    private final AutoField<@Nullable Integer> displayDuration = field(KnownBitmap.BMP_F0);
    private final AutoField<@Nullable ImageEncodingType> imageEncoding = field(KnownBitmap.BMP_73);
    private final AutoField<@Nullable Integer> imageId = field(KnownBitmap.BMP_70);
    private final AutoField<@Nullable ImageMimeType> imageMimeType = field(KnownBitmap.BMP_72);
    private final AutoField<@Nullable Integer> imageSize = field(KnownBitmap.BMP_71);
    /**
     * TLV part of the message; it holds the image bytes under TAG_1C and is the object getTlv()
     * exposes.
     */
    private final ContainerAutoField tlv = tlvField();

    private DisplayImageMessage(final Factory<?> factory) {
        super(factory);
    }

    public @Nullable Integer getChunkCount() {
        return this.chunkCount.get();
    }

    public @Nullable Integer getChunkIndex() {
        return this.chunkIndex.get();
    }

    /**
     * Clones whatever the container returns, so a caller that edits the returned array leaves the
     * bytes held by the container unchanged; a null from the container is passed through as null.
     */
    public byte @Nullable[] getData() {
        final byte @Nullable[] ret =  this.tlv.get(KnownTag.TAG_1C);
        return ret == null ? null : ret.clone();
    }

    public @Nullable Integer getDisplayDuration() {
        return this.displayDuration.get();
    }

    public @Nullable ImageEncodingType getImageEncoding() {
        return this.imageEncoding.get();
    }

    public @Nullable Integer getImageId() {
        return this.imageId.get();
    }

    public @Nullable ImageMimeType getImageMimeType() {
        return this.imageMimeType.get();
    }

    public @Nullable Integer getImageSize() {
        return this.imageSize.get();
    }

    @Override
    public AutoContainer getTlv() {
        return this.tlv;
    }

    public void setChunkCount(final @Nullable Integer value) {
        this.chunkCount.set(value);
    }

    public void setChunkIndex(final @Nullable Integer value) {
        this.chunkIndex.set(value);
    }

    public void setData(final byte @Nullable[] value) {
        this.tlv.set(KnownTag.TAG_1C, value == null ? null : value);
    }

    public void setDisplayDuration(final @Nullable Integer value) {
        this.displayDuration.set(value);
    }

    public void setImageEncoding(final @Nullable ImageEncodingType value) {
        this.imageEncoding.set(value);
    }

    public void setImageId(final @Nullable Integer value) {
        this.imageId.set(value);
    }

    public void setImageMimeType(final @Nullable ImageMimeType value) {
        this.imageMimeType.set(value);
    }

    public void setImageSize(final @Nullable Integer value) {
        this.imageSize.set(value);
    }

    public static Factory<DisplayImageMessage> getFactory() {
        return Lazy.FACTORY;
    }

    /**
     * Protected static hook that the factory's create() calls; within this class it is the only
     * caller of the private constructor.
     */
    protected static DisplayImageMessage create(final Factory<?> factory) {
        return new DisplayImageMessage(factory);
    }
}
