/*
 * Builds the German fiscal service state for the current pos. It picks a client id and TSE type
 * from the configured back-end type, then resolves the pos's fiscal unit from the object cache or
 * the master data database. Only a fiscal unit with a non-empty number, other than a Swissbit unit
 * whose three PINs are all empty, leads to a queried TSE and a self-tested
 * InitializedServiceState. A missing pos yields ClosedServiceState, and every other case yields
 * UnconfiguredServiceState.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import java.util.UUID
import net.selsania.korona.pos.fiskus.de.dsfinvk.StringClientId
import net.selsania.korona.pos.fiskus.de.dsfinvk.UuidClientId
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.exceptions.FiscalUnitInitializationException
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey
import cloud.apiv3.model.FiscalUnit as ApiFiscalUnit

internal class FiscalServiceStateInitializer(
    private val service: GermanyFiscalService,
    private val type: FiscalServiceBackEndConfiguration
) {

    suspend fun initialize(): FiscalUnitServiceState {
        val pos = service.pos ?: return ClosedServiceState()
        // fiscalServiceType!! throws if the type is unset. EFSTA and any unlisted type throw
        // FiscalUnitInitializationException, so only the four listed types go on to the fiscal
        // unit lookup.
        val posData = when (type.fiscalServiceType!!) {
            FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_SWISSBIT -> {
                val clientId = UuidClientId.fromUuid(pos.id!!)
                PosData(pos, clientId, TseType.SWISSBIT)
            }

            FiscalServiceBackEndConfiguration.FiscalServiceType.EFSTA ->
                throw FiscalUnitInitializationException(MessageKey.FISCAL_SERVICE_NOT_SUPPORTED)

            FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_FISKALY -> {
                // Fiskaly names its clients by text, so the pos id goes over as its UUID text.
                val clientId = StringClientId.fromString(pos.id.toString())
                PosData(pos, clientId, TseType.FISKALY)
            }

            // The LAN variant builds the same UUID client id and TseType.SWISSBIT as
            // DE_TSE_SWISSBIT.
            FiscalServiceBackEndConfiguration.FiscalServiceType.DE_TSE_SWISSBIT_LAN -> {
                val clientId = UuidClientId.fromUuid(pos.id!!)
                PosData(pos, clientId, TseType.SWISSBIT)
            }

            FiscalServiceBackEndConfiguration.FiscalServiceType.DEMO -> {
                val clientId = UuidClientId.fromUuid(pos.id!!)
                PosData(pos, clientId, TseType.DEMO)
            }

            else -> throw FiscalUnitInitializationException(MessageKey.GENERAL_ERROR)
        }
        // A pos without a fiscal unit reference, or a reference without an id, leaves fiscalUnit
        // null, which ends in UnconfiguredServiceState.
        val fiscalUnit = pos.fiscalUnit?.let { reference ->
            val posNext = service.posNext
            val referenceConverter = FiscalUnit
            val dao = referenceConverter.dao
            val revision = reference.id?.let { id ->
                posNext.whenContains(ApiFiscalUnit::class) {
                    // take the fiscal unit from the object cache, otherwise load it and cache it
                    val cached = if (posNext.objectsToCache.containsKey(ApiFiscalUnit::class)) {
                        posNext.objectsToCache[ApiFiscalUnit::class]
                            ?.getOrNull(id) as? ApiFiscalUnit
                    } else null
                    // A database result is cached only when a cache for ApiFiscalUnit exists and
                    // the loaded value is non-null, so a miss is never stored.
                    cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiFiscalUnit::class)) {
                            val storedCache = posNext.objectsToCache[ApiFiscalUnit::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(id, computed)
                            }
                        }
                    }
                }
            }
            // The API record is converted to the core FiscalUnit that is checked below.
            revision?.let { referenceConverter.apiConverter(it, posNext, false) }
        }
        fiscalUnit?.let { fu ->
            if (fu.number?.isNotEmpty() == true) {
                // For example, a Swissbit unit whose adminPin, adminPuk and timeAdminPin are all
                // empty falls through to UnconfiguredServiceState. If any one of them is null or
                // non-empty, or the type is not Swissbit, the TSE is queried.
                if (fu.type != FiscalUnit.Type.SWISSBIT
                    || fu.adminPin?.isEmpty() != true
                    || fu.adminPuk?.isEmpty() != true
                    || fu.timeAdminPin?.isEmpty() != true
                ) {
                    val reference = TseReference.receiveFrom(FiscalUnitSource(fu))
                    val authentication = RemoteFiscalServiceConfiguration.createServiceAuthenticationWithFiscalUnit(fu)
                    // This local service shadows the class field and is the hub service for
                    // posData's TSE type, authenticated with the fiscal unit's data.
                    val service = posData.tseType.createHubServiceFor(authentication)
                    // An empty query result throws with FISCAL_SWISSBIT_INSTALL_FAILED, whatever
                    // the TSE type.
                    val state = service.queryTseServiceByReference(reference)
                        .orElseThrow { FiscalUnitInitializationException(MessageKey.FISCAL_SWISSBIT_INSTALL_FAILED) }
                    val serviceState = InitializedServiceState(posData, fu, state)
                    serviceState.testSelf()
                    return serviceState
                }
            }
        }
        // posData is kept here, so the client id and TSE type stay known even without a usable
        // fiscal unit.
        return UnconfiguredServiceState(posData)
    }
}
