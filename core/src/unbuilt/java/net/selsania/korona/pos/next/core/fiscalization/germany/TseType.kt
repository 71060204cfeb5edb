/*
 * Maps each TSE kind to its fiscal unit type and to its behaviour: which hub service to build,
 * whether it uses a local PIN, and what to send to the back office after setup. FISKALY builds its
 * hub from the remote configuration, while SWISSBIT and DEMO ignore it. Only SWISSBIT uploads
 * after setup: it exports the fiscal unit first and, only when that succeeds, exports the POS
 * pointing at that unit. Failures seen in those results are logged here rather than rethrown.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.api.FiscalUnitsApi
import cloud.apiv3.model.ModelReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubService
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.fiskus.de.tse.service.demo.DemoTseHubService
import net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.FiskalyTseHubService
import net.selsania.korona.pos.fiskus.de.tse.service.swissbit.SwissbitTseHubService
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.utils.exportFiscalUnits
import net.selsania.korona.pos.next.core.utils.exportPos
import org.slf4j.Logger
import org.slf4j.LoggerFactory

enum class TseType(val fiscalUnitType: FiscalUnit.Type) {
    FISKALY(FiscalUnit.Type.FISKALY) {
        // Passes the key, secret and URL of the configuration straight to the hub service.
        override fun createHubServiceFor(serviceAuthentication: RemoteFiscalServiceConfiguration): TseHubService<out TseService> {
            return FiskalyTseHubService(
                apiKey = serviceAuthentication.apiKey,
                apiSecret = serviceAuthentication.apiSecret,
                apiUrl = serviceAuthentication.apiUrl
            )
        }

        override fun hasLocalPinAuthentication(): Boolean {
            return false
        }

        override suspend fun uploadToBackofficeAfterSetup(
            cloudApiClient: CloudApiClient,
            fiscalUnit: FiscalUnit,
            pos: Pos
        ) {
            // Not required for Fiskaly
        }
    },
    SWISSBIT(FiscalUnit.Type.SWISSBIT) {
        // The remote configuration argument is not used.
        override fun createHubServiceFor(serviceAuthentication: RemoteFiscalServiceConfiguration): TseHubService<out TseService> {
            return SwissbitTseHubService()
        }

        override fun hasLocalPinAuthentication(): Boolean {
            return true
        }

        override suspend fun uploadToBackofficeAfterSetup(
            cloudApiClient: CloudApiClient,
            fiscalUnit: FiscalUnit,
            pos: Pos
        ) {
            // Required for Swissbit
            val initializedFiscalUnit = fiscalUnit.withoutId().withoutCertificate().withoutPublicKey()

            // The call returns a Kotlin Result, so a failure arrives as a value that is checked
            // below instead of as a thrown exception.
            val fiscalUnitsUpdateResult = cloudApiClient.exportFiscalUnits(
                listOf(initializedFiscalUnit),
                FiscalUnitsApi.WriteModeEnum.ADD_OR_UPDATE
            )
            fiscalUnitsUpdateResult.exceptionOrNull()
                ?.let { logger.error("Failed to update Swissbit TSE State to Backoffice", it) }
            // The POS export depends on the fiscal unit export, so it runs only on success. Its
            // reference uses the name and number of fiscalUnit as passed in.
            if (fiscalUnitsUpdateResult.isSuccess) {
                // Update POS with new FiscalUnit reference

                val posUpdateResult = cloudApiClient.exportPos(
                    pos.toApiv3()
                        .copy(
                            fiscalUnit = ModelReference(
                                name = fiscalUnit.name,
                                number = fiscalUnit.number
                            )
                        )
                )
                // A failed POS export is only logged; nothing is retried or rethrown.
                posUpdateResult.exceptionOrNull()
                    ?.let { logger.error("Failed to export POS with updated Fiscal Unit ", it) }
            } else {
                fiscalUnitsUpdateResult.exceptionOrNull()?.let { logger.error("Failed to initialize Swissbit TSE", it) }
            }
        }
    },
    DEMO(FiscalUnit.Type.DEMO) {
        // Ignores the configuration, like SWISSBIT.
        override fun createHubServiceFor(serviceAuthentication: RemoteFiscalServiceConfiguration): TseHubService<out TseService> {
            return DemoTseHubService()
        }

        override fun hasLocalPinAuthentication(): Boolean {
            return false
        }

        override suspend fun uploadToBackofficeAfterSetup(
            cloudApiClient: CloudApiClient,
            fiscalUnit: FiscalUnit,
            pos: Pos
        ) {
            // Not required for Demo
        }
    };

    /**
     * Declared in the enum body, so each constant holds its own logger, all named after TseType.
     */
    val logger: Logger = LoggerFactory.getLogger(TseType::class.java)

    abstract fun createHubServiceFor(serviceAuthentication: RemoteFiscalServiceConfiguration): TseHubService<out TseService>

    /**
     * Only SWISSBIT returns true.
     */
    abstract fun hasLocalPinAuthentication(): Boolean

    /**
     * Suspends while exporting; FISKALY and DEMO return at once without contacting the back
     * office.
     */
    abstract suspend fun uploadToBackofficeAfterSetup(
        cloudApiClient: CloudApiClient,
        fiscalUnit: FiscalUnit,
        pos: Pos
    )
}
