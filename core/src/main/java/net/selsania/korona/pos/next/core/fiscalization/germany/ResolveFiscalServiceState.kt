/*
 * Decides which service state a German POS is in: closed when there is no POS, unconfigured when
 * its stored fiscal unit is missing or incomplete, or initialized with a live TSE service. The
 * configured service type first fixes the client id form and TSE type, which are bundled into
 * PosData and carried into every non-closed state. The stored fiscal unit is then loaded and
 * checked, and only a usable unit leads to a hub query for its TSE.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.model.FiscalUnitPreConfiguration
import net.selsania.korona.pos.fiskus.de.dsfinvk.StringClientId
import net.selsania.korona.pos.fiskus.de.dsfinvk.UuidClientId
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.exceptions.FiscalUnitInitializationException
import net.selsania.korona.pos.next.core.fiscalization.germany.FiscalServiceBackEndConfiguration.FiscalServiceType
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

internal suspend fun GermanyFiscalService.resolveFiscalServiceState(
    type: FiscalServiceBackEndConfiguration,
    fiscalUnitPreConfiguration: FiscalUnitPreConfiguration,
): FiscalUnitServiceState {
    // Runs before the type switch, so a missing POS yields a closed state even for unsupported
    // service types.
    val pos = pos ?: return ClosedServiceState()

    // EFSTA and any type not listed throw rather than yielding a state, each with its own message
    // key.
    val posData = when (type.fiscalServiceType) {
        FiscalServiceType.DE_TSE_SWISSBIT -> PosData(pos, UuidClientId.fromUuid(pos.id), TseType.SWISSBIT)
        FiscalServiceType.EFSTA -> throw FiscalUnitInitializationException(MessageKey.FISCAL_SERVICE_NOT_SUPPORTED)
        // Fiskaly gets the string form of the same POS UUID that Swissbit and Demo receive as a
        // UUID client id.
        FiscalServiceType.DE_TSE_FISKALY -> PosData(pos, StringClientId.fromString(pos.id.toString()), TseType.FISKALY)
        FiscalServiceType.DEMO -> PosData(pos, UuidClientId.fromUuid(pos.id), TseType.DEMO)
        else -> throw FiscalUnitInitializationException(MessageKey.GENERAL_ERROR)
    }

    val fiscalUnitReference = pos.fiscalUnit
    // Loads the referenced unit's revision from the master data database and converts it to the
    // API model; a missing reference, a missing id or a missing revision each leave this null.
    var fiscalUnit = fiscalUnitReference?.let { reference ->
        val referenceConverter = FiscalUnit
        val id = reference.id
        val dao = referenceConverter.dao
        val revision = if (id != null) {
            posNext.whenContains(cloud.apiv3.model.FiscalUnit::class) {
                dao.getById(id, posNext.masterDataDatabase)
            }
        } else {
            null
        }
        revision?.let { referenceConverter.apiConverter(it, posNext, false) }
    }

    // A Swissbit unit counts as unconfigured only when all of its pins are present but empty.
    if (fiscalUnit == null || fiscalUnit.number.isNullOrEmpty() || (
            fiscalUnit.type == FiscalUnit.Type.SWISSBIT &&
                fiscalUnit.adminPin?.isEmpty() == true &&
                fiscalUnit.adminPuk?.isEmpty() == true &&
                fiscalUnit.timeAdminPin?.isEmpty() == true
            )
    ) {
        // A unit with an empty number, for example "", is treated like no unit at all.
        return UnconfiguredServiceState(posData)
    }

    val tseReference: TseReference = TseReference.receiveFrom(FiscalUnitSource(fiscalUnit))
    // Swissbit and Demo authenticate with the pre-configuration, while the remaining types use
    // credentials taken from the fiscal unit itself; an empty query result throws with a key
    // specific to the branch.
    val tseService: TseService = when (type.fiscalServiceType) {
        FiscalServiceType.DE_TSE_SWISSBIT -> posData.tseType.createHubServiceFor(
            RemoteFiscalServiceConfiguration.createServiceAuthenticationWithPreConfig(
                fiscalUnitPreConfiguration,
            ),
        ).queryTseServiceByReference(tseReference)
            .orElseThrow { FiscalUnitInitializationException(MessageKey.FISCAL_SWISSBIT_INSTALL_FAILED) }

        FiscalServiceType.DEMO -> posData.tseType.createHubServiceFor(
            RemoteFiscalServiceConfiguration.createServiceAuthenticationWithPreConfig(
                fiscalUnitPreConfiguration,
            ),
        ).queryTseServiceByReference(tseReference)
            .orElseThrow { FiscalUnitInitializationException(MessageKey.GENERAL_ERROR) }

        else -> posData.tseType.createHubServiceFor(
            RemoteFiscalServiceConfiguration.createServiceAuthenticationWithFiscalUnit(fiscalUnit),
        )
            .queryTseServiceByReference(tseReference)
            .orElseThrow { FiscalUnitInitializationException(MessageKey.FISCAL_GENERAL_ERROR) }
    }

    // Reached only with a non-null, numbered fiscal unit and a resolved TSE service.
    return InitializedServiceState(posData, fiscalUnit, tseService)
}
