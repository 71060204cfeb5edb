package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext

/**
 * The PosNext under construction, as seen by the initialization steps.
 */
typealias PosNextBuildScope = PosNext

/**
 * Connects to the back office (unless a source master-data database is configured) and brings the
 * master-data store up to date.
 */
internal suspend fun syncMasterData(posNext: PosNext, builder: PosNextBuilder) {
    posNext.connectAccount(builder)
}

/**
 * Runs once the managers are initialized: merges the coupled POS recorded in the file with those
 * in the core database.
 */
internal suspend fun finishInitialization(posNext: PosNext) {
    posNext.mergeCoupledPos().onFailure {
        posNext.log.warn("⚠ merging coupled POS failed", it)
    }
    posNext.log.info("✓ pos server initialized")
}
