/*
 * Writes TSE state readings into a FiscalUnitState from the cloud API model. Every flush method
 * replaces the held state with a copy that changes one field and returns this sink, so calls can
 * be chained and later calls build on earlier changes. toFiscalUnitState returns the copy built so
 * far, so it is read after the flushes. Version and usage-level values are written inside the
 * existing versionInfo and usageLevel objects, and when either of these is null the safe-call copy
 * leaves it null.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.model.FiscalUnitState
import cloud.apiv3.model.FiscalUnitStateUsageLevelValue

import net.selsania.korona.pos.fiskus.de.tse.service.InformationEntry
import net.selsania.korona.pos.fiskus.de.tse.service.StateData
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState
import net.selsania.korona.pos.next.EnumWrapper

class FiscalUnitStateSink(
    private var fiscalUnitState: FiscalUnitState
) : StateData.Sink<FiscalUnitStateSink> {

    override fun flushApiVersion(value: String?): FiscalUnitStateSink =
        apply {
            // If versionInfo is null, versionInfo?.copy yields null, so apiVersion is not stored
            // and the field stays null; the hardware and software version flushes work the same
            // way.
            fiscalUnitState = fiscalUnitState.copy(
                versionInfo = fiscalUnitState.versionInfo?.copy(
                    apiVersion = value
                )
            )
        }

    override fun flushCreatedSignaturesLevel(
        value: StateData.Level?
    ): FiscalUnitStateSink =
        apply {
            // A null level still replaces createdSignatures, with a value whose number and limit
            // are both null, rather than keeping the old one; the other three level flushes behave
            // the same way.
            fiscalUnitState = fiscalUnitState.copy(
                usageLevel = fiscalUnitState.usageLevel?.copy(
                    createdSignatures = FiscalUnitStateUsageLevelValue(
                        value?.value(),
                        value?.limit()
                    )
                )
            )
        }

    override fun flushHardwareVersion(value: String?): FiscalUnitStateSink =
        apply {
            fiscalUnitState = fiscalUnitState.copy(
                versionInfo = fiscalUnitState.versionInfo?.copy(
                    hardwareVersion = value
                )
            )
        }

    override fun flushMiscellaneousInformation(
        value: List<InformationEntry>?
    ): FiscalUnitStateSink =
        apply {
            // A null list sets the map to null. Keys are turned to text with toString, and when
            // keys repeat, associate keeps the value of the last entry.
            fiscalUnitState = fiscalUnitState.copy(
                miscellaneousInformation = value?.associate {
                    it.key().toString() to it.value()
                }
            )
        }

    override fun flushRegisteredClientsLevel(
        value: StateData.Level?
    ): FiscalUnitStateSink =
        apply {
            fiscalUnitState = fiscalUnitState.copy(
                usageLevel = fiscalUnitState.usageLevel?.copy(
                    registeredClients = FiscalUnitStateUsageLevelValue(
                        value?.value(),
                        value?.limit()
                    )
                )
            )
        }

    override fun flushSoftwareVersion(value: String?): FiscalUnitStateSink =
        apply {
            fiscalUnitState = fiscalUnitState.copy(
                versionInfo = fiscalUnitState.versionInfo?.copy(
                    softwareVersion = value
                )
            )
        }

    override fun flushStoredBytesLevel(
        value: StateData.Level?
    ): FiscalUnitStateSink =
        apply {
            fiscalUnitState = fiscalUnitState.copy(
                usageLevel = fiscalUnitState.usageLevel?.copy(
                    storedBytes = FiscalUnitStateUsageLevelValue(
                        value?.value(),
                        value?.limit()
                    )
                )
            )
        }

    // Not kept in the fiscal unit state.
    override fun flushSupportedTransactionUpdateVariants(
        value: String?
    ): FiscalUnitStateSink =
        apply { }

    override fun flushUnfinishedTransactionsLevel(
        value: StateData.Level?
    ): FiscalUnitStateSink =
        apply {
            fiscalUnitState = fiscalUnitState.copy(
                usageLevel = fiscalUnitState.usageLevel?.copy(
                    unfinishedTransactions = FiscalUnitStateUsageLevelValue(
                        value?.value(),
                        value?.limit()
                    )
                )
            )
        }

    override fun flushWorkingState(
        value: WorkingState?
    ): FiscalUnitStateSink =
        apply {
            // A null working state counts as UNINITIALIZED, so the when covers every input and wse
            // is never null.
            val wse = when (value) {
                WorkingState.DECOMMISSIONED ->
                    FiscalUnitState.WorkingStateEnum.DECOMMISSIONED

                null,
                WorkingState.UNINITIALIZED ->
                    FiscalUnitState.WorkingStateEnum.UNINITIALIZED

                WorkingState.INITIALIZED ->
                    FiscalUnitState.WorkingStateEnum.INITIALIZED
            }
            // The chosen constant is passed as its name, a one-element array and its enum class.
            fiscalUnitState = fiscalUnitState.copy(
                workingState = EnumWrapper(
                    wse.name,
                    arrayOf(wse),
                    FiscalUnitState.WorkingStateEnum::class
                )
            )
        }

    /**
     * Returns the state after all flushes so far; the sink keeps only the latest copy, not earlier
     * ones.
     */
    fun toFiscalUnitState(): FiscalUnitState = fiscalUnitState
}
