package net.selsania.korona.updater.shared.enums

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Reconnect back-off tiers of the websocket client: failures 1..FAST.retries wait FAST.duration,
 * up to MEDIUM.retries wait MEDIUM.duration, any later one SLOW.duration.
 */
enum class WaitState(val retries: Int, val duration: Duration) {
    FAST(5, 5.seconds),
    MEDIUM(20, 30.seconds),
    SLOW(10, 2.minutes)
}
