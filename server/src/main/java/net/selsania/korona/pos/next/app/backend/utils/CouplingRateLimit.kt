/*
 * Tracks, in memory, when each token was last rate limited; a background coroutine, started when
 * the object is first used, drops entries older than ten minutes once a minute.
 */
package net.selsania.korona.pos.next.app.backend.utils

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.core.LOG

object CouplingRateLimit {

    val couplingRateLimit = ConcurrentHashMap<String, Instant>()

    init {
        // Drops expired rate limits once a minute
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            while (true) {
                try {
                    cleanRateLimitedPos()
                } catch (e: Throwable) {
                    LOG.error("Cleanup rate limited pos failed", e)
                }
                delay(TimeUnit.MINUTES.toMillis(1))
            }
        }
    }

    fun startPosRateLimit(token: String) {
        // Replaces any earlier time, so a repeat call restarts that token's ten-minute window.
        couplingRateLimit[token] = Instant.now()
    }

    /**
     * Stays true until cleanup runs, so a token set at 0:00 may stay limited until about 0:11.
     */
    fun isPosRateLimited(token: String) =
        couplingRateLimit.containsKey(token)

    private fun cleanRateLimitedPos() {
        couplingRateLimit.filter {
            Instant.now().isAfter(it.value.plusSeconds(TimeUnit.MINUTES.toSeconds(10)))
        }.forEach {
            couplingRateLimit.remove(it.key)
        }
    }
}
