package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext

/**
 * Marks the receivers of the posNext { } DSL, so an inner block cannot call the outer builder
 * by accident.
 */
@DslMarker
annotation class PosNextDsl

/**
 * Builds and initializes a [PosNext] with the given settings; the block registers listeners,
 * stored and cached master-data types and managers.
 */
fun posNext(
    mode: Mode,
    apiv3Credentials: Apiv3Credentials,
    proxy: Proxy?,
    database: Database,
    path: String,
    locale: String,
    masterDataRefreshCron: String,
    init: PosNextBuilder.() -> Unit,
): PosNext = PosNextBuilder(
    configuration = Configurations.CUSTOM,
    mode = mode,
    credentials = apiv3Credentials,
    proxy = proxy,
    database = database,
    workingDir = path,
    locale = locale,
    masterDataRefreshCron = masterDataRefreshCron,
).apply(init).build()
