/*
 * Links a TSE, identified by serial number and UID, to a fiscal unit and moves the service into
 * its initialized, set-up state. An active unit stored under the same serial number is reused;
 * otherwise a new one is generated from the local and remote authentication. The hub service is
 * resolved through the service's current state before setup runs.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseUid
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.exceptions.FiscalUnitInitializationException
import net.selsania.korona.pos.next.core.fiscalization.FiscalService
import net.selsania.korona.pos.next.model.core.MessageKey

suspend fun GermanyFiscalService.setupFiscalService(
    tseReference: TseReference,
    posData: PosData,
    localServiceAuthentication: SwissbitLocalServiceAuthentication,
    remoteFiscalServiceConfiguration: RemoteFiscalServiceConfiguration,
    fiscalService: FiscalService,
): FiscalUnitServiceState {
    val serialNumber: String = tseReference.serialNumber().toString()
    val referenceConverter = FiscalUnit
    var fiscalUnit = referenceConverter.dao.getActiveByNumber(serialNumber, posNext.masterDataDatabase)
        ?.let { referenceConverter.apiConverter(it, posNext, false) }

    // Without a stored unit, TSE types that use local pins need complete local authentication to
    // generate one, so setup stops here.
    if (posData.tseType.hasLocalPinAuthentication() && !localServiceAuthentication.isComplete && fiscalUnit == null) {
        throw FiscalUnitInitializationException(MessageKey.FISCAL_PRE_CONFIG_MISSING_OR_INCOMPLETE)
    }

    val reference: TseReference = TseReference.of(
        TseSerialNumber.fromString(tseReference.serialNumber().toString()),
        TseUid.of(tseReference.uid().value()),
    )
    val type = posData.tseType.fiscalUnitType

    fiscalUnit = fiscalUnit ?: generateFiscalUnit(localServiceAuthentication, reference, remoteFiscalServiceConfiguration, type)
    // The hub service is built from the TSE type held in the current state, not from the posData
    // argument; a missing state or TSE type, or an empty query, throws a general error.
    val validPosData = state.posData() ?: throw FiscalUnitInitializationException(MessageKey.GENERAL_ERROR)
    val cancelableTseService = validPosData.tseType?.createHubServiceFor(remoteFiscalServiceConfiguration)
        ?.queryTseServiceByReference(reference)
        ?.orElseThrow { FiscalUnitInitializationException(MessageKey.GENERAL_ERROR) }
        ?: throw FiscalUnitInitializationException(MessageKey.GENERAL_ERROR)

    // Derived from the reused or newly generated unit and passed to setup with the cloud client.
    val existingTseReference = FiscalUnitSource(fiscalUnit).receiveTseReference()

    return InitializedServiceState(posData, fiscalUnit, cancelableTseService).setup(
        posNext.cloudApiClient,
        localServiceAuthentication,
        remoteFiscalServiceConfiguration,
        fiscalService,
        existingTseReference,
    )
}
