/*
 * Checks discovery on the two hubs shown here. Each hub lists TSE infos filtered by working state
 * and resolves a listed reference back to an open TseService. The demo hub needs no setup. The LAN
 * hub is pointed at an empty temporary directory as its box, together with a token. Its listing is
 * read again after a setup and one signed receipt, to show that the new state is kept in the box.
 */
package net.selsania.korona.pos.fiskus.de.tse.service

import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.selsania.korona.pos.fiskus.de.dsfinvk.StringClientId
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData.Pin
import net.selsania.korona.pos.fiskus.de.tse.service.demo.DemoTseHubService
import net.selsania.korona.pos.fiskus.de.tse.service.swissbit.SwissbitLanTseHubService
import org.junit.jupiter.api.io.TempDir

class TseHubDiscoveryTest {

    @Test
    fun `the demo hub lists one TSE per working state and finds each by its reference`() {
        val hub = DemoTseHubService()

        val all = hub.listAvailableTseInfos(WorkingStates.all())
        // Every WorkingState entry appears among the listed states; comparing sets ignores order
        // and duplicates.
        assertEquals(WorkingState.entries.toSet(), all.map { it.workingState() }.toSet())
        // Each listed reference must resolve to a service that reports that reference's serial
        // number; orElseThrow fails the test on an empty result.
        all.forEach { info -> assertTrue(hub.queryTseServiceByReference(info.tseReference()).orElseThrow().hasSerialNumber(info.tseReference().serialNumber())) }
        assertEquals(listOf(WorkingState.INITIALIZED), hub.listAvailableTseInfos(WorkingStates.of(WorkingState.INITIALIZED)).map { it.workingState() })
    }

    @Test
    fun `the LAN hub lists the TSEs of its box and opens the one asked for`(@TempDir box: Path) {
        val url = box.toUri().toString()
        val hub = SwissbitLanTseHubService(url, "token")

        // single fails unless the fresh box holds exactly one TSE.
        val info = hub.listAvailableTseInfos(WorkingStates.all()).single()
        assertEquals(WorkingState.UNINITIALIZED, info.workingState())
        hub.queryTseServiceByReference(info.tseReference()).orElseThrow().use { tse ->
            val client = ClientReference.of(StringClientId.fromString("till-2"), ClientUid.ZERO)
            val authentication = AuthenticationData.of(Pin.Format.BCD.create("123456"), Pin.Format.BCD.create("12345"), Pin.Format.BCD.create("54321"))
            tse.setup(authentication, client)
            // The first receipt signed after setup is expected to get transaction number 1.
            assertEquals(1, signReceipt(tse, authentication, client).transactionData().transactionReference().number().value())
        }
        assertEquals(listOf(WorkingState.INITIALIZED), hub.listAvailableTseInfos(WorkingStates.all()).map { it.workingState() })
        // a box that refuses the token lists nothing
        assertEquals(listOf(), SwissbitLanTseHubService(url, "other").listAvailableTseInfos(WorkingStates.all()))
    }
}
