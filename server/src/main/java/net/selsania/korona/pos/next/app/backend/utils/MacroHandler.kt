/*
 * Runs a POS macro: master-data retrieval starts a cloud API store update on a new IO coroutine
 * without waiting for it, and other macros only log a warning.
 */
package net.selsania.korona.pos.next.app.backend.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.update.enums.PosMacro

fun PosMacro.handle() =
    when (this) {
        PosMacro.MACRO_RETRIEVE_MASTER_DATA -> runCatching {
            // runCatching covers only the launch call, not exceptions thrown later inside the
            // coroutine.
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                Bootstrap.posNext.updateCloudApiStore()
            }
        }

        else -> logger.warn("macro $name not implemented")
    }
