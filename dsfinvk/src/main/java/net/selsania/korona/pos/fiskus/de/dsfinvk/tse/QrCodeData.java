/*
 * Builds and holds the semicolon-separated text of a receipt QR code. `ofV0` lays the fields out
 * in a fixed order behind the "V0" marker, and the record keeps the joined string, which
 * `toString` returns unchanged. The other static methods are shorthands that wrap raw numbers,
 * times and Base64 data into the typed field objects that `ofV0` expects.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ClientId;
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;

public record QrCodeData(String value) implements Serializable {

    public QrCodeData {

        Objects.requireNonNull(value);
    }


    @Override
    public String toString() {

        return value;
    }


    public static TransactionLogTime logTime(DateTimeData value) {

        return TransactionLogTime.of(value);
    }


    public static QrCodeData ofV0(ClientId clientId, ProcessData processData, TransactionNumber transactionNumber,
        TransactionSignatureCounter signatureCounter, TransactionStartTime startTime, TransactionLogTime logTime,
        SignatureAlgorithm signatureAlgorithm, LogTimeFormat logTimeFormat, TransactionSignature signature,
        PublicKey publicKey) {

        // Field order here is the text layout, and each part contributes its own `toString`. The
        // process type is derived from `processData`, so the two fields cannot disagree, while the
        // public key is written through `toBase64Data`. A null argument fails with
        // `NullPointerException` in the `toString` mapping, and twelve parts yield eleven
        // semicolons.
        return new QrCodeData(
                Stream.of("V0", clientId, ProcessType.of(processData), processData, transactionNumber, signatureCounter,
                    startTime, logTime, signatureAlgorithm, logTimeFormat, signature, publicKey.toBase64Data())
                        .map(Object::toString).collect(Collectors.joining(";")));
    }


    public static PublicKey publicKey(Base64Data value) {

        return PublicKey.fromBase64Data(value);
    }


    public static TransactionSignature signature(Base64Data value) {

        return TransactionSignature.fromBase64Data(value);
    }


    public static TransactionSignatureCounter signatureCounter(long value) {

        return TransactionSignatureCounter.of(value);
    }


    public static TransactionStartTime startTime(DateTimeData value) {

        return TransactionStartTime.of(value);
    }


    public static TransactionNumber transactionNumber(long value) {

        return TransactionNumber.of(value);
    }

}
