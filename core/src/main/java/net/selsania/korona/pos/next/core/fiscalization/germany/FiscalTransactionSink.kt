/*
 * Turns the values a TSE transaction flushes out into fields of the FiscalTransaction held in a
 * mutable property. Each flush method takes one value, stores a copy with the matching fields
 * changed and returns this. A TransactionData or Transaction flushTo call can therefore drive the
 * whole sequence through this one sink, and the result is read from fiscalTransaction afterwards.
 * TSE identity data is mapped directly, while other TSE data goes through a FiscalUnitSink seeded
 * with baseFiscalUnit.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.model.wrapper.ByteArrayWrapper

import java.util.Optional
import java.util.UUID

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessType
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionLogTime
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionSignature
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionSignatureCounter
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionStartTime
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference
import net.selsania.korona.pos.fiskus.de.tse.service.FailureData
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionData
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseData
import net.selsania.korona.pos.fiskus.de.tse.service.workflow.Transaction
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.toFiscalUnitData
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Collects flushed TSE values into an immutable FiscalTransaction by replacing it with a copy on
 * each call. The random id stands until a transaction reference is flushed.
 */
internal class FiscalTransactionSink(
    val baseFiscalUnit: FiscalUnit,
    var fiscalTransaction : FiscalTransaction = FiscalTransaction(id = UUID.randomUUID())
) : TransactionData.Sink<FiscalTransactionSink>, Transaction.Sink<FiscalTransactionSink> {

    override fun flushClientReference(value: ClientReference?): FiscalTransactionSink {

        this.fiscalTransaction = fiscalTransaction.copy(clientId = value?.id().toString())

        return this
    }

    override fun flushFailure(value: Optional<FailureData>?): FiscalTransactionSink {

        // Present failure: failed is true and the message is kept. Empty Optional: failed is false
        // and errorDescription is "". Null: failed is false and errorDescription is null.
        this.fiscalTransaction = fiscalTransaction.copy(errorDescription = value?.map { it.message() }?.orElse(""), failed = value?.isPresent == true)

        return this
    }

    override fun flushProcessData(value: ProcessData?): FiscalTransactionSink {

        this.fiscalTransaction = fiscalTransaction.copy(processData = value.toString(), processType = ProcessType.of(value).toString())

        return this
    }

    override fun flushStartTime(value: TransactionStartTime?): FiscalTransactionSink {

        this.fiscalTransaction = fiscalTransaction.copy(startTime = value?.value()?.toOffsetDateTime())

        return this
    }

    /**
     * Hands this sink to the data's own flushTo, which calls back into the other flush methods
     * here. A null value throws NextException instead of returning.
     */
    override fun flushTransactionData(value: TransactionData?): FiscalTransactionSink {

        return value?.flushTo(this) ?: throw NextException("No value was present for type ${FiscalTransactionSink::class.simpleName}.", MessageKey.GENERAL_ERROR)
    }

    override fun flushTse(value: TseData?): FiscalTransactionSink {

        when (value) {

            // The when compares by equality, so only the IDENTITY constant takes this direct
            // conversion. Any other TseData is flushed into a FiscalUnitSink built from
            // baseFiscalUnit and then converted. A null value leaves fiscalUnitData null.
            TseData.IDENTITY -> this.fiscalTransaction = fiscalTransaction.copy(fiscalUnitData = value.toFiscalUnitData())

            else -> this.fiscalTransaction = fiscalTransaction.copy(fiscalUnitData = value?.flushTo(FiscalUnitSink(baseFiscalUnit))?.toFiscalUnit()?.toFiscalUnitData())
        }

        return this
    }

    override fun flushLogTime(value: TransactionLogTime?): FiscalTransactionSink {

        this.fiscalTransaction = fiscalTransaction.copy(finishTime = value?.value()?.toOffsetDateTime())

        return this
    }

    override fun flushSignature(value: TransactionSignature?): FiscalTransactionSink {

        // The nested value is unwrapped twice and its bytes are wrapped in a ByteArrayWrapper. A
        // null at any level stores a null signature.
        this.fiscalTransaction = fiscalTransaction.copy(signature = value?.value()?.value()?.let { ByteArrayWrapper(it) })

        return this
    }

    override fun flushSignatureCounter(value: TransactionSignatureCounter?): FiscalTransactionSink {

        this.fiscalTransaction = fiscalTransaction.copy(signatureCounter = value?.value())

        return this
    }

    override fun flushTransactionReference(value: TransactionReference?): FiscalTransactionSink {

        // The number may end up null, but the uid is required and replaces the random id. If the
        // reference or its uid is missing, the exception is thrown before the copy is assigned, so
        // the previous fiscalTransaction is kept unchanged.
        this.fiscalTransaction = fiscalTransaction.copy(number = value?.number()?.value(), id = value?.uid()?.value() ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR))

        return this
    }
}
