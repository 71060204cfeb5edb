package scratch

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.uuid.UUID
import kotlinx.uuid.generateUUID
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket
import net.selsania.korona.pos.next.sharedPos.websocket.posNextWebsocketJson
import kotlin.test.Test

class FakeServerRun {
    @Test
    fun run() {
        val ws = embeddedServer(CIO, port = 18081, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                webSocket(PosNextWebsocket.WEBSOCKET_PATH) {
                    suspend fun answer(m: ServerSendable) = send(Frame.Text(posNextWebsocketJson.encodeToString(ServerSendable.serializer(), m)))
                    println("FAKE connected"); launch { for (f in incoming) if (f is Frame.Text) println("FAKE got: " + f.readText()) }
                    delay(3_000)
                    answer(RequestMissingInformationResponse("s", RequestMissingInformationResponse.AuthorizeCashierAction(
                        listOf(MissingInformation(information = RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN.wrap())),
                        AuthorizeCashierAction(contextId = "internal", pin = "")), false, emptyList()))
                    delay(25_000)
                    val id = Identifier(UUID.generateUUID(), "Cashier", "7")
                    answer(TransactionUpdate(contextId = "s", transaction = PosTransaction(
                        id = UUID.generateUUID(), number = "1", state = PosTransaction.TransactionState.BOOKING.wrap(),
                        creationTime = Clock.System.now(), organizationalUnit = id, pos = id, economicZone = id,
                        currency = PosTransaction.Currency(UUID.generateUUID(), "1", "Euro", "€", "EUR"),
                        total = PosTransaction.Total(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO),
                        cashier = id)))
                    delay(60_000)
                }
            }
        }.start(wait = false)
        Thread.sleep(95_000)
        ws.stop(0, 0)
    }
}
