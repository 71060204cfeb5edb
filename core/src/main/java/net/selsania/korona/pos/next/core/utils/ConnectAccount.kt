/*
 * Logs the account, then fetches it from the cloud API as a connection check only while no master
 * data source exists, and finally updates the cloud API store.
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.client.getKoronaAccount

internal suspend fun PosNextBuildScope.connectAccount(builder: PosNextBuilder) {
    log.info("init pos server for account: ${builder.credentials.accountId}")

    // A stored source means setup already connected once.
    if (database.sourceMasterData == null) {
        log.info("connecting to KORONA.studio (${builder.credentials.baseUrl})...")

        cloudApiClient.getKoronaAccount().getKoronaAccount()
        log.info("✓ connection established")
    }

    updateCloudApiStore()
}
