package net.selsania.korona.pos.next.scoClient

import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.Strings
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * A self-checkout's UI state as App creates it, in English.
 */
fun testScoUI() = ScoUI(lyricist = Lyricist("en", Strings), devModeConfig = null)

/**
 * Waits until [condition] holds, up to ten seconds.
 */
fun awaitTrue(condition: () -> Boolean) = runBlocking {
    withTimeout(10_000) { while (!condition()) delay(20) }
}
