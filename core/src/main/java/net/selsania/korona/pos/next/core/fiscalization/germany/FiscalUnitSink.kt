/*
 * Builds an updated FiscalUnit from TSE data by acting as the sink for TSE, setup-result,
 * authentication and certificate data. Each flush method replaces the held FiscalUnit with a
 * changed copy and returns the same sink, so calls can be chained on it, and toFiscalUnit then
 * reads the accumulated result. Start from an existing unit through copyFrom or the constructor,
 * because fields that no flush touches are carried over unchanged.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.model.wrapper.ByteArrayWrapper
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.CertificateExpirationDate
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogMessageCertificate
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogTimeFormat
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessDataEncoding
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.PublicKey
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.SignatureAlgorithm
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData
import net.selsania.korona.pos.fiskus.de.tse.service.CertificateData
import net.selsania.korona.pos.fiskus.de.tse.service.SetupResultData
import net.selsania.korona.pos.fiskus.de.tse.service.StateData
import net.selsania.korona.pos.fiskus.de.tse.service.TseData
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

class FiscalUnitSink(
    private var fiscalUnit: FiscalUnit
) :
    TseData.Sink<FiscalUnitSink>,
    SetupResultData.Sink<FiscalUnitSink>,
    AuthenticationData.Sink<FiscalUnitSink>,
    CertificateData.Sink<FiscalUnitSink> {

    override fun flushDescription(value: String?): FiscalUnitSink {
        fiscalUnit = fiscalUnit.copy(name = value)
        return this
    }

    override fun flushLogTimeFormat(value: LogTimeFormat?): FiscalUnitSink {
        fiscalUnit = fiscalUnit.copy(logTimeFormat = value.toString())
        return this
    }

    override fun flushProcessDataEncoding(value: ProcessDataEncoding?): FiscalUnitSink {
        fiscalUnit = fiscalUnit.copy(processDataEncoding = value.toString())
        return this
    }

    override fun flushPublicKey(value: PublicKey?): FiscalUnitSink {
        // Stores the bytes of the key's Base64 text, not the decoded key bytes.
        val publicKeyString = value?.toBase64Data().toString().toByteArray()
        fiscalUnit = fiscalUnit.copy(publicKey = ByteArrayWrapper(publicKeyString))
        return this
    }

    override fun flushSignatureAlgorithm(value: SignatureAlgorithm?): FiscalUnitSink {
        // A NONE algorithm keeps whatever signature algorithm the unit already had.
        if (SignatureAlgorithm.NONE != value) {
            fiscalUnit = fiscalUnit.copy(signatureAlgorithm = value.toString())
        }

        return this
    }

    override fun flushTseReference(value: TseReference?): FiscalUnitSink {
        // ZERO leaves id and number untouched; a missing uid falls back to UUIDNIL.
        if (TseReference.ZERO != value) {
            val serial = value?.serialNumber().toString()
            val uid = value?.uid()?.value()?: UUIDNIL

            fiscalUnit = fiscalUnit.copy(
                id = uid, number = serial
            )
        }
        return this
    }

    override fun flushCertificate(value: CertificateData?): FiscalUnitSink {
        // Passes this sink to the certificate data's flushTo and returns that result; a null
        // certificate throws a NextException keyed GENERAL_ERROR.
        value?.apply {
            return flushTo(this@FiscalUnitSink)
        } ?: throw NextException(
            "No value was present for type ${FiscalUnitSink::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )
    }

    /**
     * State data is accepted but leaves the fiscal unit unchanged.
     */
    override fun flushState(value: StateData?): FiscalUnitSink {
        return this
    }

    /**
     * Keeps the pin's string form; the PUK and time admin pin below are stored the same way.
     */
    override fun flushAdminPin(value: AuthenticationData.Pin?): FiscalUnitSink {
        fiscalUnit = fiscalUnit.copy(adminPin = value.toString())
        return this
    }

    override fun flushAdminPuk(value: AuthenticationData.Pin?): FiscalUnitSink {
        fiscalUnit = fiscalUnit.copy(adminPuk = value.toString())
        return this
    }

    override fun flushTimeAdminPin(value: AuthenticationData.Pin?): FiscalUnitSink {
        fiscalUnit = fiscalUnit.copy(timeAdminPin = value.toString())
        return this
    }

    override fun flushCertificateExpirationDate(value: CertificateExpirationDate?): FiscalUnitSink {
        // Only an existing certificate is updated: with no certificate the result stays null and
        // the expiration date is dropped.
        val newCertificate = fiscalUnit.certificate?.copy(expirationDate = value?.value()?.toOffsetDateTime())
        fiscalUnit = fiscalUnit.copy(
            certificate = newCertificate
        )
        return this
    }

    /**
     * Returns the unit as built by the flushes so far; later flushes don't alter an instance
     * already returned, since each one assigns a new copy.
     */
    fun toFiscalUnit(): FiscalUnit = fiscalUnit

    override fun flushLogMessageCertificate(value: LogMessageCertificate?): FiscalUnitSink {
        // The copy arguments are evaluated only when a certificate exists, so a missing message
        // certificate throws only then; with no certificate the unit keeps a null certificate.
        val newCertificate = fiscalUnit.certificate?.copy(
            data = value?.value()?.toByteArray()?.let {
                ByteArrayWrapper(it)
            } ?: throw Exception("Couldn't flush message certificate")
        )
        fiscalUnit = fiscalUnit.copy(
            certificate = newCertificate
        )
        return this
    }

    companion object {
        /**
         * Same as the constructor: the given unit is the starting point for the flushes.
         */
        fun copyFrom(fiscalUnit: FiscalUnit): FiscalUnitSink = FiscalUnitSink(fiscalUnit)
    }
}
