/*
 * Maps each supported TSE kind to a fiscal unit type and to the three behaviours that differ per
 * kind: building the hub service from a remote service configuration, reporting whether PINs are
 * handled locally, and pushing data to the back office once setup finishes. Only the Swissbit kind
 * uploads anything. It first exports the fiscal unit, then, if that succeeds, exports the POS
 * pointing at it. Failures are logged instead of thrown, so setup callers never see back office
 * errors from this step.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.api.FiscalUnitsApi
import cloud.apiv3.model.ModelReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubService
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.fiskus.de.tse.service.demo.DemoTseHubService
import net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.FiskalyTseHubService
import net.selsania.korona.pos.fiskus.de.tse.service.swissbit.SwissbitLanTseHubService
import net.selsania.korona.pos.fiskus.de.tse.service.swissbit.SwissbitTseHubService
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.utils.exportFiscalUnits
import net.selsania.korona.pos.next.core.utils.exportPos
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Each constant fixes its FiscalUnit.Type through the constructor and overrides the three abstract
 * members at the bottom of the enum.
 */
enum class TseType(val fiscalUnitType: FiscalUnit.Type) {
    FISKALY(FiscalUnit.Type.FISKALY) {
        override fun createHubServiceFor(serviceAuthentication: RemoteFiscalServiceConfiguration)
                : TseHubService<out TseService> {
            // The Fiskaly hub always receives the key, secret and URL; the configuration's
            // isConfigured flag is not consulted here.
            return FiskalyTseHubService(
                serviceAuthentication.apiKey,
                serviceAuthentication.apiSecret,
                serviceAuthentication.apiUrl
            )
        }

        override fun hasLocalPinAuthentication() = false

        override suspend fun uploadToBackofficeAfterSetup(
            cloudApiClient: CloudApiClient,
            fiscalUnit: FiscalUnit,
            pos: Pos,
        ) = Unit
    },
    SWISSBIT(FiscalUnit.Type.SWISSBIT) {
        override fun createHubServiceFor(serviceAuthentication: RemoteFiscalServiceConfiguration)
                : TseHubService<out TseService> {
            // When the configuration is marked configured, the LAN hub gets the key, secret and
            // URL; otherwise the no-argument Swissbit hub is built and the configuration is
            // ignored.
            return if (serviceAuthentication.isConfigured) {
                SwissbitLanTseHubService(
                    serviceAuthentication.apiKey,
                    serviceAuthentication.apiSecret,
                    serviceAuthentication.apiUrl
                )
            } else {
                SwissbitTseHubService()
            }
        }

        // Swissbit is the only kind that returns true here.
        override fun hasLocalPinAuthentication() = true

        override suspend fun uploadToBackofficeAfterSetup(
            cloudApiClient: CloudApiClient,
            fiscalUnit: FiscalUnit,
            pos: Pos,
        ) {
            // Export the fiscal unit without id, certificate and public key
            val fiscalUnits = listOf(
                fiscalUnit.withoutId().withoutCertificate().withoutPublicKey()
            )
            // exportFiscalUnits returns a Result, and the POS is exported only inside onSuccess,
            // so the POS is never pointed at a unit whose export failed.
            cloudApiClient
                .exportFiscalUnits(fiscalUnits, FiscalUnitsApi.WriteModeEnum.ADD_OR_UPDATE)
                .also {
                    it.exceptionOrNull()?.let { throwable ->
                        logger.error(
                            "Failed to update Swissbit TSE State to Backoffice",
                            throwable
                        )
                    }
                }
                .onSuccess {
                    // The POS refers to the unit by name and number rather than by id, matching
                    // the id-less unit exported above.
                    val updatedPos = pos
                        .toApiv3()
                        .copy(
                            fiscalUnit = ModelReference(
                                name = fiscalUnit.name,
                                number = fiscalUnit.number
                            )
                        )
                    // A failed POS export is only logged and not rethrown, so this method returns
                    // normally whether or not the back office accepted the POS.
                    cloudApiClient.exportPos(updatedPos).exceptionOrNull()?.let { throwable ->
                        logger.error(
                            "Failed to export POS with updated Fiscal Unit ",
                            throwable
                        )
                    }
                }.onFailure { throwable ->
                    logger.error("Failed to initialize Swissbit TSE", throwable)
                }
        }
    },
    DEMO(FiscalUnit.Type.DEMO) {
        override fun createHubServiceFor(serviceAuthentication: RemoteFiscalServiceConfiguration)
                : TseHubService<out TseService> {
            // Demo ignores the configuration entirely.
            return DemoTseHubService()
        }

        override fun hasLocalPinAuthentication() = false

        override suspend fun uploadToBackofficeAfterSetup(
            cloudApiClient: CloudApiClient,
            fiscalUnit: FiscalUnit,
            pos: Pos,
        ) = Unit
    };

    /**
     * Declared in the enum body, so each constant holds its own logger instance, all named after
     * TseType.
     */
    val logger: Logger = LoggerFactory.getLogger(TseType::class.java)

    /**
     * Receives the remote configuration even for kinds that ignore it, such as DEMO.
     */
    abstract fun createHubServiceFor(serviceAuthentication: RemoteFiscalServiceConfiguration): TseHubService<out TseService>

    abstract fun hasLocalPinAuthentication(): Boolean

    /**
     * FISKALY and DEMO implement this as a no-op.
     */
    abstract suspend fun uploadToBackofficeAfterSetup(
        cloudApiClient: CloudApiClient,
        fiscalUnit: FiscalUnit,
        pos: Pos
    )
}
