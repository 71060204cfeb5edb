package scratch
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.posClient.store.PosStore
class ReadStoreRun {
    @Test fun run() = runBlocking { println("STORE: " + PosStore("/var/lib/KORONA.pos-next POS Client/1.0.0").store.get()) }
}
