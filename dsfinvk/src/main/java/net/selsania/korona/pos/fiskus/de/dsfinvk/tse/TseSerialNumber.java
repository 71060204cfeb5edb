/*
 * Keeps a TSE serial number as a `BigInteger` and renders it at a fixed width of 32 bytes or 64
 * hex digits with leading zeros kept. The byte, hex and Base64 factories mask their input to the
 * low 256 bits. `ofPublicKey` derives the number as the SHA-256 digest of the key bytes.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;

import org.jspecify.annotations.NonNull;

public record TseSerialNumber(BigInteger value) implements Serializable {

    public static final TseSerialNumber ZERO = new TseSerialNumber(BigInteger.ZERO);
    /**
     * `HI` is 2^256, one bit above the 256-bit range; OR-ing it in fixes the width of the output,
     * and the code then strips it.
     */
    private final static BigInteger HI = BigInteger.ONE.shiftLeft(256);
    /**
     * `MAX` is 2^256 − 1, a mask of 256 one-bits.
     */
    private final static BigInteger MAX = HI.subtract(BigInteger.ONE);


    public TseSerialNumber {

        Objects.requireNonNull(value);
    }


    public boolean isZero() {

        return value.signum() == 0;
    }


    public Base64Data toBase64Data() {

        return Base64Data.fromByteArray(toByteArray());
    }


    public byte[] toByteArray() {

        // Example: for value 5, 2^256 + 5 encodes as 33 bytes, 0x01, then 31 zero bytes, then
        // 0x05. Dropping the first byte leaves exactly 32 bytes with leading zeros intact.
        byte[] raw = value.or(HI).toByteArray();
        return Arrays.copyOfRange(raw, 1, raw.length);
    }


    public ByteData toByteData() {

        return ByteData.fromByteArray(toByteArray());
    }


    @Override public String toString() {

        // Example: for value 255, the hex of 2^256 + 255 is "1" followed by 62 zeros and "ff", 65
        // digits in all. `substring(1)` leaves 64 digits.
        return value.or(HI).toString(16).substring(1);
    }


    public UUID uuidHash() {

        // Hashes the minimal `BigInteger` encoding, not the 32-byte form, into a name-based UUID,
        // so the result differs from a hash over `toByteArray()` of this record.
        return UUID.nameUUIDFromBytes(value.toByteArray());
    }


    public static TseSerialNumber fromBase64Data(Base64Data data) {

        return fromByteData(data.toByteData());
    }


    public static TseSerialNumber fromByteArray(byte @NonNull [] arr) {

        // Signum 1 reads the bytes as an unsigned big-endian number. The mask keeps only the last
        // 32 bytes of a longer array, and an empty array gives zero.
        return new TseSerialNumber(new BigInteger(1, arr).and(MAX));
    }

    public static TseSerialNumber fromByteData(ByteData data) {

        return fromByteArray(data.toByteArray());
    }


    public static TseSerialNumber fromString(String str) throws NumberFormatException {

        // Parses base-16 text. `abs` drops a minus sign, so "-ff" equals "ff", and digits beyond
        // the last 64 are cut off. Non-hex text throws `NumberFormatException`.
        return new TseSerialNumber(new BigInteger(str, 16).abs().and(MAX));
    }


    public static TseSerialNumber ofPublicKey(ByteData publicKeyData) {

        try {
            // Every Java platform must provide SHA-256, so the catch is not expected to run. The
            // 32-byte digest fits 256 bits exactly, so the mask in `fromByteArray` changes
            // nothing.
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            var hash = sha256.digest(publicKeyData.toByteArray());
            return fromByteArray(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
