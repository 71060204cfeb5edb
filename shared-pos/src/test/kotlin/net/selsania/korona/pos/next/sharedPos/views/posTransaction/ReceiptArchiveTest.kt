/*
 * Runs the receipt-archive functions against an embedded server that records the URI of every
 * request it receives. loadPosTransactionsPage, printReceipt, printGiftReceipt and
 * voidTransactionReverse receive this class's API client holder and dialog states. The tests then
 * compare the exact URIs and query strings with the expected ones, and check which dialogs are
 * left open. Each test instance gets its own server, client, request list and dialog states, so no
 * state carries over between tests.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.runtime.mutableStateOf
import androidx.paging.PagingSource
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.uri
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import kotlinx.uuid.UUID
import androidx.compose.material3.SnackbarHostState
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.IdentifierSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.shared.components.dialogs.ErrorDialog
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ReceiptArchiveTest {
    /**
     * Holds the full URI including the query, in arrival order. Tests compare the complete list,
     * so any extra request fails them.
     */
    private val requests = mutableListOf<String>()

    /**
     * One identifier serves as currency id, economic zone, organizational unit and POS, which
     * keeps the transaction small.
     */
    private val identifier = IdentifierSchema(UUID("6f1c2d3e-4a5b-4c6d-8e7f-0a1b2c3d4e5f"), "Till 1", "1")
    /**
     * Routes are addressed by the number T-17 and not by the UUID id, as the asserted paths show.
     */
    private val transaction = ServicePagePosTransactionSchema.Results(
        accountTransactions = null, automaticPrinting = null, bookingTime = null, canceled = null,
        cashier = null, creationTime = Instant.parse("2025-03-01T10:00:00Z"),
        currency = ServicePagePosTransactionSchema.Results.Currency(listOf(), identifier.id, "EUR", "Euro", "1", "€"),
        customer = null, customerGroup = null, depositAmount = null, digitalReceiptUrl = null,
        economicZone = identifier, externalCoupons = null, externalReferences = null,
        finishTime = Instant.parse("2025-03-01T10:05:00Z"), id = UUID("0b9f3c1e-2d4a-4e8b-9c7d-1a2b3c4d5e6f"),
        infoTexts = null, manualDiscounts = null, number = "T-17", orderNumber = null,
        organizationalUnit = identifier, payments = null, pos = identifier, promotionApplications = null,
        reversal = null, sales = null, signature = null,
        state = ServicePagePosTransactionSchema.Results.StateEnum.BOOKING, temporaryExternalReferences = null,
        toPay = BigDecimal.ZERO,
        total = ServicePagePosTransactionSchema.Results.Total(BigDecimal.TEN, BigDecimal.TEN, BigDecimal.ZERO, listOf()),
        voided = null, voucherTransactions = null, warehouse = null,
    )

    // The server's receipt archive routes: every request is recorded; transaction T-99 can't be voided.
    private val server = embeddedServer(CIO, port = 0) {
        routing {
            get("/pos-next/v1/service/pos-transactions/booked") {
                requests += call.request.uri
                val page = ServicePagePosTransactionSchema(1, 1, listOf(transaction), 1, 1)
                // The server encodes with the client's own Json, so the client can decode the page
                // back. Reading client here works although it is declared later, because the
                // handler runs only when a request arrives, after construction.
                call.respondText(client.json.encodeToString(ServicePagePosTransactionSchema.serializer(), page), ContentType.Application.Json)
            }
            post("/pos-next/v1/service/pos-transactions/{id}/reprint") {
                requests += call.request.uri
                call.respondText("", status = HttpStatusCode.OK)
            }
            post("/pos-next/v1/service/pos-transactions/{id}/void") {
                requests += call.request.uri
                // The path parameter is the transaction number, so only a copy numbered T-99 gets
                // the refusal.
                if (call.parameters["id"] == "T-99") {
                    call.respondText("""{"cause":"CASH_DRAWER_STILL_OPEN"}""", ContentType.Application.Json, HttpStatusCode.BadRequest)
                } else {
                    call.respondText("", status = HttpStatusCode.OK)
                }
            }
        }
    }.start(wait = false)

    private val client: PosNextAppApiClient = PosNextAppApiClient("http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port })

    @AfterTest
    fun stop() {
        // The client is closed before the server, so it is not left holding connections to a
        // stopped engine.
        client.close()
        server.stop()
    }

    /**
     * The arguments are positional. Only the lambda is asserted: it turns a server cause into
     * "server: <cause>".
     */
    private val translations = PosTransactionsViewTranslations(
        "booked", "parked", "number", "en", ".", "copy", "gift", "edit", "ok", "unknown error", "error",
        "reverse", "reversing", "please wait", "done", "local", "online", "unit", "pos", "name", "this unit",
        "this pos", "date", "to", { "server: $it" }, "clear", "close", "warning", "search", "filter", "more", "back",
    )

    private val apiClient = mutableStateOf<PosNextAppApiClient?>(client)
    /**
     * The error dialog starts hidden, so a true state afterwards comes from the function under
     * test.
     */
    private val errorDialog = mutableStateOf(ErrorDialog(false, "", "", ""))
    private val processingDialog = mutableStateOf(ProcessingDialog(false))
    private val creditAuthorizationMessageDialog = mutableStateOf(CreditAuthorizationMessageDialog(true))

    private fun dialogShowing(source: QuerySource) = PosTransactionDialog(
        mutableStateOf(null), mutableStateOf(null), mutableStateOf(null), MainScope(), mutableStateOf(false),
    ).apply { show(source, transaction, PosTransactionsStatusEnum.BOOKED) }

    /**
     * The coroutine scope and snackbar holders are null, so only the dialog states carry the
     * outcome.
     */
    private fun void(posTransaction: ServicePagePosTransactionSchema.Results) = runBlocking {
        voidTransactionReverse(
            translations, apiClient, dialogShowing(QuerySource.LOCAL), posTransaction, errorDialog, processingDialog,
            mutableStateOf<CoroutineScope?>(null), mutableStateOf<SnackbarHostState?>(null), creditAuthorizationMessageDialog,
        )
    }

    @Test
    fun `the booked list asks for the filtered page, newest first, and offers the next page`() = runBlocking {
        // Traced into the query: the null refresh key becomes page=1, loadSize 20 becomes size=20,
        // "17" becomes number=17, the identifier becomes posId, and the start instant becomes
        // finishTimeStart with its colons encoded as %3A. The null filters add no parameters.
        val page = loadPosTransactionsPage(
            PagingSource.LoadParams.Refresh(key = null, loadSize = 20, placeholdersEnabled = false),
            client, PosTransactionsStatusEnum.BOOKED, QuerySource.BACKOFFICE, mutableStateOf("17"),
            mutableStateOf(Identifier(identifier.id, "Till 1", "1")), mutableStateOf(null),
            mutableStateOf(Instant.parse("2025-03-01T00:00:00Z")), mutableStateOf(null),
        )
        assertEquals(
            "/pos-next/v1/service/pos-transactions/booked?source=BACKOFFICE&page=1&size=20&number=17" +
                "&posId=${identifier.id}&sort=finishTime&sortDirection=DESCENDING&skipCount=true" +
                "&finishTimeStart=2025-03-01T00%3A00%3A00Z",
            requests.single(),
        )
        assertEquals(listOf("T-17"), page.data.map { it.number })
        assertNull(page.prevKey)
        // The first page has no previous key, and the next key is page 2.
        assertEquals(2, page.nextKey)
    }

    @Test
    fun `receipt and gift receipt are reprinted from the listed source without card terminal receipts`() = runBlocking {
        val dialog = dialogShowing(QuerySource.BACKOFFICE)
        printReceipt(translations, errorDialog, apiClient, dialog, transaction)
        printGiftReceipt(translations, errorDialog, apiClient, dialog, transaction)
        // The formats follow call order. Card terminal receipts are excluded with
        // paymentTerminalReceiptPrintMode=NONE.
        assertEquals(
            listOf("RECEIPT", "GIFT_RECEIPT").map {
                "/pos-next/v1/service/pos-transactions/T-17/reprint?source=BACKOFFICE&format=$it&paymentTerminalReceiptPrintMode=NONE"
            },
            requests,
        )
        // Printing closes the transaction dialog.
        assertFalse(dialog.isShown.value)
        assertFalse(errorDialog.value.state)
    }

    @Test
    fun `a reprint that can't reach the server shows the error dialog`() = runBlocking {
        // Port 1 is used as a port with nothing listening, so the request fails to connect.
        val unreachable = PosNextAppApiClient("http://127.0.0.1:1")
        val dialog = dialogShowing(QuerySource.LOCAL)
        printReceipt(translations, errorDialog, mutableStateOf(unreachable), dialog, transaction)
        unreachable.close()
        assertTrue(errorDialog.value.state)
        // The dialog closes even when the reprint fails, while the error dialog opens.
        assertFalse(dialog.isShown.value)
    }

    @Test
    fun `a void reverses the transaction and closes the processing dialog`() {
        void(transaction)
        // The void is a REVERSE action and uses the LOCAL source of the dialog built in void.
        assertEquals(listOf("/pos-next/v1/service/pos-transactions/T-17/void?source=LOCAL&action=REVERSE"), requests)
        assertFalse(processingDialog.value.state)
        assertFalse(creditAuthorizationMessageDialog.value.state)
        assertFalse(errorDialog.value.state)
    }

    @Test
    fun `a void the server refuses shows its cause in the error dialog`() {
        // copy keeps every field but the number, so only the server's refusal differs from the
        // previous test.
        void(transaction.copy(number = "T-99"))
        assertTrue(errorDialog.value.state)
        assertEquals("server: CASH_DRAWER_STILL_OPEN", errorDialog.value.message)
        assertFalse(processingDialog.value.state)
    }

    @Test
    fun `a void without an API client still closes the processing dialog`() {
        // With no client no request is made, yet the processing dialog must not stay open.
        apiClient.value = null
        void(transaction)
        assertFalse(processingDialog.value.state)
    }
}
