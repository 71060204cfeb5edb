/*
 * Couples a point of sale to this installation through the cloud API and decouples it again.
 * coupling looks the pos up by its API token and checks it. It writes the coupling id to the
 * cloud, stores the coupled pos and merged number counters in the core database, runs fiscal setup
 * and adds the id pair to a coupled-info file. decoupling undoes this: it decouples in the cloud,
 * releases transaction locks, clears per-pos caches in three managers, deletes the database row
 * and drops the file entry. Both turn exceptions into result values, and coupling calls decoupling
 * to roll back once the cloud has accepted the coupling.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.getPointsOfSale
import cloud.apiv3.client.models.ApiClientException
import cloud.apiv3.model.Pos
import io.ktor.http.HttpStatusCode
import java.nio.file.Path
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPos
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.data.store.dao.core.PosNumberBagDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.data.store.dao.core.TransactionNumberBag
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.ensureExistence
import net.selsania.korona.pos.next.core.utils.extensions.readCoupledInfoFromFile
import net.selsania.korona.pos.next.core.utils.extensions.writeCoupledInfoToFile
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

class PosManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?
) : PosNextManager(posNext, null) {

    private val logger = LoggerFactory.getLogger(PosManager::class.java)

    /**
     * Outcome of coupling: the internal pos id on success, otherwise a failure cause.
     */
    sealed interface CouplingResult {
        data class Failure(val cause: Cause) : CouplingResult {
            enum class Cause {
                NOT_FOUND,
                NOT_ACTIVE,
                COUPLING_FAILED,
                ALREADY_COUPLED,
                FISCALIZATION_SETUP_FAILED,
                WRONG_POS_TYPE
            }
        }

        data class Success(val posId: UUID) : CouplingResult
    }

    /**
     * coupledFilePath defaults to a "coupled_info" entry resolved in the account working
     * directory.
     */
    suspend fun coupling(
        apiToken: String,
        couplingId: UUID,
        token: String,
        coupledFilePath: Path = posNext.resolveAccountWorkingDir("coupled_info"),
        coupledClientSystemInformation: Map<String, String>? = null
    ): CouplingResult {
        // Set once the cloud has taken the coupling, so that a later failure can undo it there.
        var cloudCoupledPosId: UUID? = null
        return try {
            val pointsOfSale = posNext.cloudApiClient.getPointsOfSale()
            // A cloud 404 here is caught below and reported as NOT_FOUND; nothing has been changed
            // in the cloud yet.
            val pos = pointsOfSale.getPointOfSale(apiToken)

            // Only an explicit false or true refuses the pos, so a null active or coupled flag
            // passes; a null type fails the type check.
            if (pos.active == false) return CouplingResult.Failure(CouplingResult.Failure.Cause.NOT_ACTIVE)
            if (pos.coupled == true) return CouplingResult.Failure(CouplingResult.Failure.Cause.ALREADY_COUPLED)
            if (pos.type?.knownValue != Pos.TypeEnum.KORONA_POS_NEXT) return CouplingResult.Failure(CouplingResult.Failure.Cause.WRONG_POS_TYPE)

            // A missing id is thrown before the cloud update, so it ends as COUPLING_FAILED
            // without rollback.
            val internalPosId = pos.id
                ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)

            // COUPLING
            pointsOfSale.updatePointOfSale(
                internalPosId.toString(),
                Pos(
                    couplingId = couplingId.toString(),
                    clientSystemInformation = coupledClientSystemInformation
                )
            )
            cloudCoupledPosId = internalPosId

            // From here on, any exception has the catch block decouple the pos that the cloud just
            // coupled.
            val receiptNumberPrefix = pos.receiptNumberPrefix
                ?: throw IllegalArgumentException("Receipt number prefix is required for pos $apiToken")

            CoupledPosDao.upsert(
                CoupledPos(internalPosId, couplingId, token, receiptNumberPrefix, null),
                posNext.coreDatabase
            )

            // Example for the receipt counter: local receiptCount 120 and cloud lastReceiptNumber
            // "ABC-98" give 98 after the last dash, so 120 wins. A non-numeric suffix throws and
            // triggers the rollback.
            val currentPosNumberBag = PosNumberBagDao.findOneById(internalPosId, posNext.coreDatabase)

            // continue with whichever counter is further ahead: the local one or the cloud's
            val currentReceiptNumber = if ((currentPosNumberBag?.receiptCount ?: 0L) > (pos.lastReceiptNumber?.substringAfterLast("-")?.toLong() ?: 0L)) {
                currentPosNumberBag?.receiptCount ?: 0L
            } else {
                pos.lastReceiptNumber?.substringAfterLast("-")?.toLong() ?: 0L
            }

            // On equal counts the cloud value is taken, which is the same number; with both absent
            // the count starts at 0.
            val currentZNumberNumber = if ((currentPosNumberBag?.zCount ?: 0L) > (pos.lastZCount ?: 0L)) {
                currentPosNumberBag?.zCount ?: 0L
            } else {
                pos.lastZCount ?: 0L
            }

            PosNumberBagDao.upsert(
                TransactionNumberBag(internalPosId, currentReceiptNumber, currentZNumberNumber),
                posNext.coreDatabase
            )

            // FiscalizationManager is resolved from Koin with this instance's qualifier; a failing
            // setup rolls back the coupling.
            val fiscalizationManager: FiscalizationManager =
                KoinJavaComponent.inject<FiscalizationManager>(FiscalizationManager::class.java, posNext.qualifier).value
            fiscalizationManager.runFiscalSetup(internalPosId)

            coupledFilePath.ensureExistence()
            // Adding the pair replaces any earlier coupling id stored for the same pos id.
            val coupledIdPairs = coupledFilePath.readCoupledInfoFromFile().orEmpty() + mapOf(internalPosId to couplingId)
            coupledFilePath.writeCoupledInfoToFile(coupledIdPairs)

            CouplingResult.Success(internalPosId)

        } catch (e: Exception) {
            // A failure after the cloud took the coupling decouples the pos again, in the cloud and
            // here, so that a retry is not refused as ALREADY_COUPLED.
            cloudCoupledPosId?.let { decoupling(it, couplingId.toString(), true, coupledFilePath) }
            // The rollback result is ignored; decoupling catches its own exceptions, so this
            // mapping always runs.
            if (e is ApiClientException && e.responseCode == HttpStatusCode.NotFound) {
                CouplingResult.Failure(CouplingResult.Failure.Cause.NOT_FOUND)
            } else {
                logger.error("coupling error", e)
                CouplingResult.Failure(CouplingResult.Failure.Cause.COUPLING_FAILED)
            }
        }
    }

    enum class DecouplingResult {
        SUCCESS,
        PARK_POS_TRANSACTION_FAILED,
        KORONA_STUDIO_POS_NOT_FOUND,
        DECOUPLING_FAILED
    }

    /**
     * The cloud is called only when isPosActive is true and couplingId is present; otherwise only
     * local state is cleaned.
     */
    suspend fun decoupling(
        posId: UUID,
        couplingId: String?,
        isPosActive: Boolean,
        coupledFilePath: Path
    ): DecouplingResult {
        return try {
            if (isPosActive && couplingId != null) {
                val pointsOfSale = posNext.cloudApiClient.getPointsOfSale()
                // An empty Pos body is sent, with the decouple flag and coupling id set through
                // the request builder.
                pointsOfSale.updatePointOfSale(posId.toString(), Pos()) {
                    decouple = true
                    this.couplingId = couplingId
                }
            }

            val transactionManager: TransactionManager =
                KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            // release the locks this pos still holds on transactions
            SalesTransactionDao.getAllLockedForPos(posId, posNext.coreDatabase)
                .forEach { transactionManager.editTransactionLock(posId, it, false) }

            // Caches are invalidated only after the locks are released, since a failure in either
            // step skips the rest.
            transactionManager.posCacheInvalidate(posId)
            KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value.posCacheInvalidate(posId)
            KoinJavaComponent.inject<FiscalizationManager>(FiscalizationManager::class.java, posNext.qualifier).value.posCacheInvalidate(posId)

            // An exception from the cloud call skips this deletion and the file update, so the
            // local coupling stays.
            CoupledPosDao.deleteById(posId, posNext.coreDatabase)

            coupledFilePath.ensureExistence()
            // Removing a pos id that is not in the map leaves the file contents unchanged.
            val coupledIdPairs = coupledFilePath.readCoupledInfoFromFile().orEmpty() - posId
            coupledFilePath.writeCoupledInfoToFile(coupledIdPairs)

            DecouplingResult.SUCCESS
        } catch (e: Exception) {
            // A 404 from the cloud maps to KORONA_STUDIO_POS_NOT_FOUND; other errors are logged
            // and reported as DECOUPLING_FAILED.
            if (e is ApiClientException && e.responseCode == HttpStatusCode.NotFound) {
                DecouplingResult.KORONA_STUDIO_POS_NOT_FOUND
            } else {
                logger.error("decoupling error", e)
                DecouplingResult.DECOUPLING_FAILED
            }
        }
    }
}
