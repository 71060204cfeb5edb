/*
 * Models one CSV line of TSE master data as an ordered list of fourteen typed fields: ZKasseId,
 * ZErstellung, ZNr, the TSE id, serial, signature algorithm, time format, process-data encoding,
 * public key and five certificate columns. Callers either supply the five certificate columns
 * directly or pass one TseZertifikat. In the second case its part methods cut the Base64 text into
 * the five columns before delegating to the fourteen-argument constructor, which sets the column
 * order with List.of. Static factories wrap values, and the String overloads first parse text
 * through the value type's fromString. Every column record rejects null and returns a shared
 * static FieldDefinition.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogMessageCertificate;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogTimeFormat;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessDataEncoding;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.SignatureAlgorithm;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber;

import org.jspecify.annotations.NonNull;

/**
 * Stammdaten der TSE.
 */
public record StammTse(List<@NonNull Field<?>> fields) implements Stammdaten {
    /**
     * Filled-in instance with a zero id and serial and empty Base64 for the key and all
     * certificate parts. For algorithm, time format and encoding it uses the same Defined
     * constants that the matching column definitions are built with.
     */
    static final StammTse IDENTITY =
        new StammTse(Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            TseId.ZERO,
            tseSerial(TseSerialNumber.ZERO),
            tseSigAlgo(SignatureAlgorithm.Defined.ECDSA_PLAIN_SHA3_512),
            tseZeitformat(LogTimeFormat.Defined.UTC_TIME_WITH_SECONDS),
            tsePdEncoding(ProcessDataEncoding.Defined.UTF_8),
            tsePublicKey(Base64Data.EMPTY),
            tseZertifikat1(Base64Data.EMPTY),
            tseZertifikat2(Base64Data.EMPTY),
            tseZertifikat3(Base64Data.EMPTY),
            tseZertifikat4(Base64Data.EMPTY),
            tseZertifikat5(Base64Data.EMPTY));

    /**
     * Convenience path for a whole certificate: it calls part1 through part5 in turn, so the
     * certificate is decoded and re-encoded five times, once per column. A null tseZertifikat
     * throws NullPointerException at the first part call.
     */
    public StammTse(Field.ZKasseId zKasseId,
        Field.ZErstellung zErstellung,
        Field.ZNr zNr,
        TseId tseId,
        TseSerial tseSerial,
        TseSigAlgo tseSigAlgo,
        TseZeitformat tseZeitformat,
        TsePdEncoding tsePdEncoding,
        TsePublicKey tsePublicKey,
        TseZertifikat tseZertifikat)
    {
        this(zKasseId,
            zErstellung,
            zNr,
            tseId,
            tseSerial,
            tseSigAlgo,
            tseZeitformat,
            tsePdEncoding,
            tsePublicKey,
            tseZertifikat.part1(),
            tseZertifikat.part2(),
            tseZertifikat.part3(),
            tseZertifikat.part4(),
            tseZertifikat.part5());
    }

    /**
     * The column order of the line is the order given to List.of here. List.of rejects null
     * elements with NullPointerException and yields an unmodifiable list.
     */
    public StammTse(Field.ZKasseId zKasseId,
        Field.ZErstellung zErstellung,
        Field.ZNr zNr,
        TseId tseId,
        TseSerial tseSerial,
        TseSigAlgo tseSigAlgo,
        TseZeitformat tseZeitformat,
        TsePdEncoding tsePdEncoding,
        TsePublicKey tsePublicKey,
        TseZertifikat1 tseZertifikat1,
        TseZertifikat2 tseZertifikat2,
        TseZertifikat3 tseZertifikat3,
        TseZertifikat4 tseZertifikat4,
        TseZertifikat5 tseZertifikat5)
    {
        this(List.of(zKasseId,
            zErstellung,
            zNr,
            tseId,
            tseSerial,
            tseSigAlgo,
            tseZeitformat,
            tsePdEncoding,
            tsePublicKey,
            tseZertifikat1,
            tseZertifikat2,
            tseZertifikat3,
            tseZertifikat4,
            tseZertifikat5));
    }

    public static TseId tseId(long tseId) {
        // The primitive long is boxed into the Long that TseId holds, so this route never reaches
        // the record's null check with null.
        return new TseId(tseId);
    }

    public static TsePdEncoding tsePdEncoding(ProcessDataEncoding tsePdEncoding) {
        return new TsePdEncoding(tsePdEncoding);
    }

    public static TsePdEncoding tsePdEncoding(String tsePdEncoding) {
        // Same pattern as the other String overloads: parse with the value type's fromString, then
        // wrap. A null result from fromString would be rejected by the record's requireNonNull.
        return tsePdEncoding(ProcessDataEncoding.fromString(tsePdEncoding));
    }

    public static TsePublicKey tsePublicKey(Base64Data tsePublicKey) {
        return new TsePublicKey(tsePublicKey);
    }

    public static TseSerial tseSerial(TseSerialNumber tseSerial) {
        return new TseSerial(tseSerial);
    }

    public static TseSigAlgo tseSigAlgo(SignatureAlgorithm tseSigAlgo) {
        return new TseSigAlgo(tseSigAlgo);
    }

    public static TseSigAlgo tseSigAlgo(String tseSigAlgo) {
        return tseSigAlgo(SignatureAlgorithm.fromString(tseSigAlgo));
    }

    public static TseZeitformat tseZeitformat(LogTimeFormat tseZeitformat) {
        return new TseZeitformat(tseZeitformat);
    }

    public static TseZeitformat tseZeitformat(String tseZeitformat) {
        return tseZeitformat(LogTimeFormat.fromString(tseZeitformat));
    }

    public static TseZertifikat tseZertifikat(LogMessageCertificate cert) {
        // Converts the certificate to Base64Data before wrapping, so both overloads end up holding
        // the same representation in TseZertifikat.
        return tseZertifikat(cert.toBase64Data());
    }

    public static TseZertifikat tseZertifikat(Base64Data cert) {
        return new TseZertifikat(cert);
    }

    public static TseZertifikat1 tseZertifikat1(Base64Data tseZertifikat1) {
        return new TseZertifikat1(tseZertifikat1);
    }

    public static TseZertifikat2 tseZertifikat2(Base64Data tseZertifikat2) {
        return new TseZertifikat2(tseZertifikat2);
    }

    public static TseZertifikat3 tseZertifikat3(Base64Data tseZertifikat3) {
        return new TseZertifikat3(tseZertifikat3);
    }

    public static TseZertifikat4 tseZertifikat4(Base64Data tseZertifikat4) {
        return new TseZertifikat4(tseZertifikat4);
    }

    public static TseZertifikat5 tseZertifikat5(Base64Data tseZertifikat5) {
        return new TseZertifikat5(tseZertifikat5);
    }

    /**
     * TSE_ID Kennung der TSE.
     */
    public record TseId(Long value) implements Field<@NonNull Long> {
        /**
         * Number definition built from the name only, like the Long counter columns of
         * TseTransaktionen.
         */
        static final FieldDefinition<@NonNull Long> DEFINITION =
            FieldDefinition.number("TSE_ID");
        /**
         * Zero id used by IDENTITY here and also by the IDENTITY of TseTransaktionen.
         */
        static final TseId ZERO = new TseId(0L);

        public TseId {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Long> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_PD_ENCODING Kodierung der Transaktionsdaten in der TSE.
     */
    public record TsePdEncoding(ProcessDataEncoding value) implements Field<@NonNull ProcessDataEncoding> {
        /**
         * Built with the column name, 5 and UTF_8, which is the same encoding constant that
         * IDENTITY puts in this column.
         */
        static final FieldDefinition<@NonNull ProcessDataEncoding> DEFINITION =
            FieldDefinition.object("TSE_PD_ENCODING", 5, ProcessDataEncoding.Defined.UTF_8);

        public TsePdEncoding {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull ProcessDataEncoding> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_PUBLIC_KEY Öffentlicher Schlüssel für Signatur.
     */
    public record TsePublicKey(Base64Data value) implements Field<@NonNull Base64Data> {
        /**
         * The public key and certificate columns use FieldDefinition.base64. The key passes 512,
         * and each certificate part passes 1000.
         */
        static final FieldDefinition<@NonNull Base64Data> DEFINITION =
            FieldDefinition.base64("TSE_PUBLIC_KEY", 512);

        public TsePublicKey {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Base64Data> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_SERIAL Seriennummer der TSE.
     */
    public record TseSerial(TseSerialNumber value) implements Field<@NonNull TseSerialNumber> {
        /**
         * Passes 68 and TseSerialNumber.ZERO, the serial that IDENTITY also uses.
         */
        static final FieldDefinition<@NonNull TseSerialNumber> DEFINITION =
            FieldDefinition.object("TSE_SERIAL", 68, TseSerialNumber.ZERO);

        public TseSerial {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull TseSerialNumber> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_SIG_ALGO Signatur-Algorithmus der TSE.
     */
    public record TseSigAlgo(SignatureAlgorithm value) implements Field<@NonNull SignatureAlgorithm> {
        /**
         * Like the other object-typed TSE columns, this pairs the name with a length and the
         * Defined constant that IDENTITY stores in this column.
         */
        static final FieldDefinition<@NonNull SignatureAlgorithm> DEFINITION =
            FieldDefinition.object("TSE_SIG_ALGO", 21, SignatureAlgorithm.Defined.ECDSA_PLAIN_SHA3_512);

        public TseSigAlgo {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull SignatureAlgorithm> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_ZEITFORMAT Zeitformat in der TSE.
     */
    public record TseZeitformat(LogTimeFormat value) implements Field<@NonNull LogTimeFormat> {
        static final FieldDefinition<@NonNull LogTimeFormat> DEFINITION =
            FieldDefinition.object("TSE_ZEITFORMAT", 31, LogTimeFormat.Defined.UTC_TIME_WITH_SECONDS);

        public TseZeitformat {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull LogTimeFormat> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_ZERTIFIKAT Das Zertifikat in Base64, aufgeteilt auf fünf Felder zu je 1000 Zeichen.
     */
    public record TseZertifikat(Base64Data data) {
        /**
         * TseZertifikat is not a Field and never appears in a line itself; it only holds the whole
         * certificate until the part methods split it. The null check makes a missing certificate
         * fail here instead of in the first part call.
         */
        public TseZertifikat {
            Objects.requireNonNull(data);
        }

        public TseZertifikat1 part1() {
            // Each part decodes data to bytes and re-encodes them with Base64Data.fromByteData
            // before cutting, so the split works on freshly encoded text. subPart takes a start
            // and a length of 1000: part1 starts at 0, part2 at 1000 and so on, so the five
            // windows together span characters 0 through 4999. For example, part3 starts at
            // character 2000.
            return tseZertifikat1(Base64Data.fromByteData(data.toByteData()).subPart(0, 1000));
        }

        public TseZertifikat2 part2() {
            return tseZertifikat2(Base64Data.fromByteData(data.toByteData()).subPart(1000, 1000));
        }

        public TseZertifikat3 part3() {
            return tseZertifikat3(Base64Data.fromByteData(data.toByteData()).subPart(2000, 1000));
        }

        public TseZertifikat4 part4() {
            return tseZertifikat4(Base64Data.fromByteData(data.toByteData()).subPart(3000, 1000));
        }

        public TseZertifikat5 part5() {
            // The last window starts at 4000, so text beyond 5000 characters falls outside all
            // five parts.
            return tseZertifikat5(Base64Data.fromByteData(data.toByteData()).subPart(4000, 1000));
        }
    }

    public record TseZertifikat1(Base64Data value) implements Field<@NonNull Base64Data> {
        /**
         * The five part columns differ only in name, from TSE_ZERTIFIKAT_I to TSE_ZERTIFIKAT_V.
         * They share a base64 definition with 1000, which matches the window size that
         * TseZertifikat cuts.
         */
        static final FieldDefinition<@NonNull Base64Data> DEFINITION =
            FieldDefinition.base64("TSE_ZERTIFIKAT_I", 1000);

        public TseZertifikat1 {
            // Compact constructor rejects null but accepts an empty Base64Data, as stored in
            // IDENTITY.
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Base64Data> definition() {
            return DEFINITION;
        }
    }

    public record TseZertifikat2(Base64Data value) implements Field<@NonNull Base64Data> {
        static final FieldDefinition<@NonNull Base64Data> DEFINITION =
            FieldDefinition.base64("TSE_ZERTIFIKAT_II", 1000);

        public TseZertifikat2 {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Base64Data> definition() {
            return DEFINITION;
        }
    }

    public record TseZertifikat3(Base64Data value) implements Field<@NonNull Base64Data> {
        static final FieldDefinition<@NonNull Base64Data> DEFINITION =
            FieldDefinition.base64("TSE_ZERTIFIKAT_III", 1000);

        public TseZertifikat3 {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Base64Data> definition() {
            return DEFINITION;
        }
    }

    public record TseZertifikat4(Base64Data value) implements Field<@NonNull Base64Data> {
        static final FieldDefinition<@NonNull Base64Data> DEFINITION =
            FieldDefinition.base64("TSE_ZERTIFIKAT_IV", 1000);

        public TseZertifikat4 {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Base64Data> definition() {
            return DEFINITION;
        }
    }

    public record TseZertifikat5(Base64Data value) implements Field<@NonNull Base64Data> {
        static final FieldDefinition<@NonNull Base64Data> DEFINITION =
            FieldDefinition.base64("TSE_ZERTIFIKAT_V", 1000);

        public TseZertifikat5 {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Base64Data> definition() {
            return DEFINITION;
        }
    }
}
