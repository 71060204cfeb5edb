/*
 * Reads a possibly null FiscalUnit and hands its fields to the TSE service through the four Source
 * interfaces it implements. Every receive method follows one pattern: it reads the field through
 * safe calls, converts it with the matching factory, and falls back to a fixed default when the
 * unit or the field is null. No state is kept besides the unit passed in, so the methods can be
 * called in any order and repeated.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.CertificateExpirationDate
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogMessageCertificate
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogTimeFormat
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessDataEncoding
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.PublicKey
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.SignatureAlgorithm
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData.Pin
import net.selsania.korona.pos.fiskus.de.tse.service.CertificateData
import net.selsania.korona.pos.fiskus.de.tse.service.TseData
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseUid
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit

@Suppress("TooManyFunctions")
class FiscalUnitSource(private val fiscalUnit: FiscalUnit?) :
    TseData.Source,
    AuthenticationData.Source,
    CertificateData.Source,
    TseReference.Source {

    override fun receiveDescription(): String = fiscalUnit?.name ?: ""

    /**
     * A null unit or a null format string gives UNIX_TIME, while a present string is passed to
     * LogTimeFormat.fromString unchanged; the encoding and signature algorithm methods below
     * follow the same rule with their own defaults.
     */
    override fun receiveLogTimeFormat(): LogTimeFormat =
        fiscalUnit?.logTimeFormat?.let(LogTimeFormat::fromString)
            ?: LogTimeFormat.Defined.UNIX_TIME

    override fun receiveProcessDataEncoding(): ProcessDataEncoding =
        fiscalUnit?.processDataEncoding?.let(ProcessDataEncoding::fromString)
            ?: ProcessDataEncoding.Defined.UTF_8

    /**
     * The stored key holds the Base64 text that FiscalUnitSink wrote, as bytes.
     */
    override fun receivePublicKey(): PublicKey =
        fiscalUnit?.publicKey?.let { bytes ->
            PublicKey.fromBase64Data(Base64Data.fromString(String(bytes.byteArray)))
        } ?: PublicKey.EMPTY

    override fun receiveSignatureAlgorithm(): SignatureAlgorithm =
        fiscalUnit?.signatureAlgorithm?.let(SignatureAlgorithm::fromString) ?: SignatureAlgorithm.NONE

    /**
     * Passes this source itself to TseReference.receiveFrom instead of reading a stored field.
     */
    override fun receiveTseReference(): TseReference = TseReference.receiveFrom(this)

    /**
     * Each of the three PIN methods reads its own field in BCD format; a missing unit or field
     * still yields a PIN, created from an empty string, never null.
     */
    override fun receiveAdminPin(): Pin =
        fiscalUnit?.adminPin?.let(Pin.Format.BCD::create) ?: Pin.Format.BCD.create("")

    override fun receiveAdminPuk(): Pin =
        fiscalUnit?.adminPuk?.let(Pin.Format.BCD::create) ?: Pin.Format.BCD.create("")

    override fun receiveTimeAdminPin(): Pin =
        fiscalUnit?.timeAdminPin?.let(Pin.Format.BCD::create) ?: Pin.Format.BCD.create("")

    /**
     * The expiration date needs both a certificate and its date; if either is missing, the result
     * is EPOCH.
     */
    override fun receiveCertificateExpirationDate(): CertificateExpirationDate =
        fiscalUnit?.certificate
            ?.expirationDate
            ?.let { date -> CertificateExpirationDate.of(DateTimeData.fromOffsetDateTime(date)) }
            ?: CertificateExpirationDate.EPOCH

    /**
     * Unlike the public key, the certificate bytes are used as raw data, so they are wrapped with
     * Base64Data.fromByteArray instead of being read as text.
     */
    override fun receiveLogMessageCertificate(): LogMessageCertificate =
        fiscalUnit?.certificate
            ?.data
            ?.let { data ->
                LogMessageCertificate.fromBase64Data(Base64Data.fromByteArray(data.byteArray))
            } ?: LogMessageCertificate.EMPTY

    override fun receiveSerialNumber(): TseSerialNumber =
        fiscalUnit?.number
            ?.let(TseSerialNumber::fromString)
            ?: TseSerialNumber.ZERO

    /**
     * The unit's id goes to TseUid.of; without a unit or an id the result is TseUid.ZERO.
     */
    override fun receiveUid(): TseUid =
        fiscalUnit?.id
            ?.let(TseUid::of)
            ?: TseUid.ZERO
}
