/*
 * Merges coupled POS entries, turning any thrown exception into a failed Result.
 */
package net.selsania.korona.pos.next.core.utils

internal suspend fun PosNextBuildScope.mergeCoupledPos(): Result<Unit> {
    return runCatching {
        mergeCoupledPosEntries(coupledPosInfoPath, cloudApiClient)
    }
}
