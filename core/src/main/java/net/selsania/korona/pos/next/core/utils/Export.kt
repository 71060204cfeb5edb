/*
 * Pushes local fiscal units and a point of sale to the cloud API through CloudApiClient extension
 * functions. Each function wraps its call so that any thrown Throwable is logged and returned as
 * Result.failure instead of propagating. Fiscal units are converted with toApiv3 before they are
 * sent.
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.api.FiscalUnitsApi
import cloud.apiv3.client.getFiscalUnits
import cloud.apiv3.client.getPointsOfSale
import cloud.apiv3.model.AddOrUpdateResult
import cloud.apiv3.model.Pos
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("Export")

suspend fun CloudApiClient.exportFiscalUnits(
    fiscalUnits: List<FiscalUnit>,
    writeModeEnum: FiscalUnitsApi.WriteModeEnum
): Result<List<AddOrUpdateResult>> {
    logger.info("STARTING TO EXPORT FISCAL UNIT TO KORONA.studio...")
    try {
        val fiscalUnitsApi = getFiscalUnits()
        // Each unit is converted to the API model, and the caller's write mode is applied through
        // the request's configuration lambda.
        val result = fiscalUnitsApi.addFiscalUnits(fiscalUnits.map { it.toApiv3() }) { writeMode = writeModeEnum }
        return Result.success(result)
    } catch (e: Throwable) {
        logger.error("Failed to add Fiscal Unit",e)
        return Result.failure(e)
    }
}

suspend fun CloudApiClient.updateFiscalUnits(
      fiscalUnits: Set<FiscalUnit>
): Result<Any> {
    logger.info("STARTING TO UPDATE FISCAL UNIT TO KORONA.studio...")
    // An empty set makes no request and returns success with Unit, so callers may get Unit rather
    // than an API result.
    if(fiscalUnits.isNotEmpty()) {
        try {
            val fiscalUnitsApi=getFiscalUnits()
            // Revision is cleared on every converted unit before the update is sent.
            val result =fiscalUnitsApi.updateFiscalUnits(fiscalUnits.map{it.toApiv3().copy(revision = null) } )
            return Result.success(result)
        }catch(e:Throwable){
            logger.error("Failed to patch Fiscal Unit",e)
            return Result.failure(e)
        }
    }
    else{
        return Result.success(Unit)
    }
}

suspend fun CloudApiClient.exportPos(pos: Pos) : Result<Any> {
    logger.info("STARTING TO EXPORT POS TO KORONA.studio...")
    try {
        // The point of sale's own id, as a string, selects the record to update, the whole Pos
        // object is the body, and the response is discarded.
        getPointsOfSale().updatePointOfSale(pos.id.toString(),pos)
        return Result.success(Unit)
    }catch (e:Throwable){
        logger.error("Failed to patch POS",e)
        return Result.failure(e)
    }
}
