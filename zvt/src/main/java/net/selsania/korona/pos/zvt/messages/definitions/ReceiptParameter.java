/*
 * Keeps receipt option flags in a fixed two-byte array, with each flag a mask in byte 0 or byte 1,
 * and reads or writes them through one private bit test and one private bit update. A lazily built
 * field format maps the array to and from a plain byte array. Instances are mutable; the copy
 * constructor and assignFrom copy the bytes, so the copy and the source do not share the array.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public final class ReceiptParameter {

    private static final class Lazy {

        public static final FieldFormat<ReceiptParameter> FIELD_FORMAT = new FieldFormat<>() {

            private final FieldFormat<byte[]> wrapped = FieldFormat.createByteArray();

            @Override
            public ReceiptParameter decode(ByteBuffer buf) throws IllegalArgumentException {
                // At most two bytes are copied: shorter input leaves the rest zero, longer input
                // is cut off, and null decodes to all flags cleared.
                ReceiptParameter ret = new ReceiptParameter();
                byte[] bits = wrapped.decode(buf);
                if (bits != null) System.arraycopy(bits, 0, ret.bits, 0, Math.min(bits.length, ret.bits.length));
                return ret;
            }

            @Override
            public ByteBuffer encode(ReceiptParameter value) {
                // Always encodes exactly the two bytes of the array.
                return wrapped.encode(value.bits);
            }
        };
    }

    /**
     * Every mask here applies to byte 0 except the barcode mask, so the positive customer mask and
     * the barcode mask can share 0x80 without clashing.
     */
    private static final int CUSTOMER_RECEIPT_BEFORE_MERCHANT_RECEIPT_MASK = 0x08;

    private static final int DO_NOT_PRINT_PRODUCT_DATA_MASK = 0x02;

    // Bit in the second byte: use barcodes in printer commands

    private static final int ENABLE_BARCODES_MASK = 0x80;

    private static final int NEGATIVE_CUSTOMER_RECEIPT_REQUIRED_MASK = 0x40;

    private static final int NEGATIVE_MERCHANT_RECEIPT_REQUIRED_MASK = 0x10;

    private static final int POSITIVE_CUSTOMER_RECEIPT_REQUIRED_MASK = 0x80;

    private static final int POSITIVE_MERCHANT_RECEIPT_REQUIRED_MASK = 0x20;

    private static final int PRINT_SHORT_RECEIPT_MASK = 0x04;

    private static final int USE_ECR_AS_PRINTER_MASK = 0x01;

    /**
     * Always two bytes long, since every constructor and decode produce two bytes and assignFrom
     * copies into the existing array.
     */
    private final byte[] bits;

    public ReceiptParameter() {
        bits = new byte[2];
    }

    public ReceiptParameter(ReceiptParameter other) {
        bits = other.bits.clone();
    }

    public ReceiptParameter assignFrom(ReceiptParameter other) {
        // Copies this array's two bytes; the source must also hold at least two, which every
        // constructor ensures.
        System.arraycopy(other.bits, 0, bits, 0, bits.length);
        return this;
    }

    public boolean isCustomerReceiptBeforeMerchantReceipt() {
        return isBit(0, CUSTOMER_RECEIPT_BEFORE_MERCHANT_RECEIPT_MASK);
    }

    public boolean isDoNotPrintProductData() {
        return isBit(0, DO_NOT_PRINT_PRODUCT_DATA_MASK);
    }

    public boolean isEnableBarcodes() {
        return isBit(1, ENABLE_BARCODES_MASK);
    }

    public boolean isNegativeCustomerReceiptRequired() {
        return isBit(0, NEGATIVE_CUSTOMER_RECEIPT_REQUIRED_MASK);
    }

    public boolean isNegativeMerchantReceiptRequired() {
        return isBit(0, NEGATIVE_MERCHANT_RECEIPT_REQUIRED_MASK);
    }

    public boolean isPositiveCustomerReceiptRequired() {
        return isBit(0, POSITIVE_CUSTOMER_RECEIPT_REQUIRED_MASK);
    }

    public boolean isPositiveMerchantReceiptRequired() {
        return isBit(0, POSITIVE_MERCHANT_RECEIPT_REQUIRED_MASK);
    }

    public boolean isPrintShortReceipt() {
        return isBit(0, PRINT_SHORT_RECEIPT_MASK);
    }

    public boolean isUseEcrAsPrinter() {
        return isBit(0, USE_ECR_AS_PRINTER_MASK);
    }

    public void setCustomerReceiptBeforeMerchantReceipt(boolean value) {
        setBit(0, CUSTOMER_RECEIPT_BEFORE_MERCHANT_RECEIPT_MASK, value);
    }

    public void setDoNotPrintProductData(boolean value) {
        setBit(0, DO_NOT_PRINT_PRODUCT_DATA_MASK, value);
    }

    public void setEnableBarcodes(boolean value) {
        setBit(1, ENABLE_BARCODES_MASK, value);
    }

    public void setNegativeCustomerReceiptRequired(boolean value) {
        setBit(0, NEGATIVE_CUSTOMER_RECEIPT_REQUIRED_MASK, value);
    }

    public void setNegativeMerchantReceiptRequired(boolean value) {
        setBit(0, NEGATIVE_MERCHANT_RECEIPT_REQUIRED_MASK, value);
    }

    public void setPositiveCustomerReceiptRequired(boolean value) {
        setBit(0, POSITIVE_CUSTOMER_RECEIPT_REQUIRED_MASK, value);
    }

    public void setPositiveMerchantReceiptRequired(boolean value) {
        setBit(0, POSITIVE_MERCHANT_RECEIPT_REQUIRED_MASK, value);
    }

    public void setPrintShortReceipt(boolean value) {
        setBit(0, PRINT_SHORT_RECEIPT_MASK, value);
    }

    public void setUseEcrAsPrinter(boolean value) {
        setBit(0, USE_ECR_AS_PRINTER_MASK, value);
    }

    /**
     * Tests one mask in one byte, e.g. byte 0 = 0x21 with mask 0x20 gives true.
     */
    private boolean isBit(int byteIndex, int mask) {
        return (bits[byteIndex] & mask) != 0;
    }

    /**
     * Sets or clears only the masked bits: clearing 0x20 in 0x21 leaves 0x01; the compound
     * assignment narrows back to byte.
     */
    private void setBit(int byteIndex, int mask, boolean value) {
        if (value) bits[byteIndex] |= mask;
        else bits[byteIndex] &= ~mask;
    }

    public static FieldFormat<ReceiptParameter> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }
}
