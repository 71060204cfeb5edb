/*
 * Starts the back-office stub on a free loopback port, a throwaway PostgreSQL cluster on another
 * port, and the core with its core and master_data databases on that cluster. It then checks that
 * the seed's three products were synced, and that coupling the till leaves its first transaction
 * as the only one SalesTransactionDao.getAllLocked finds in the core database. The finally block
 * stops the cluster and the back office whatever the assertions do.
 */
package net.selsania.korona.pos.next.core

import cloud.apiv3.store.dao.ProductDao
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import java.net.ServerSocket
import java.nio.file.Files
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.Core
import net.selsania.korona.pos.next.core.utils.Database
import net.selsania.korona.pos.next.core.utils.MasterData
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed

/**
 * The same start with both databases on a PostgreSQL server that the test runs for itself.
 */
class PosNextPostgresStartTest {
    @Test
    fun startOnPostgresql() = runBlocking {
        val data = BackOfficeData.load(defaultSeed())
        // Binding port 0 lets the system pick a free port. The socket is closed at once, so only
        // its number is kept for the server to bind.
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        val postgres = LocalPostgres(Files.createTempDirectory("pg"), ServerSocket(0).use { it.localPort }).start()
        try {
            // Both JDBC URLs use user pos, the superuser that LocalPostgres creates with trust
            // authentication, so no password is given.
            val posNext = startPosNext(
                port, data,
                Database(core = Core(postgres.url("core"), "pos"), masterData = MasterData(postgres.url("master_data"), "pos")),
            )
            assertEquals(3, ProductDao.getAll(asyncTx = posNext.masterDataDatabase).size)
            // the first transaction of a coupled till is stored in the core database
            val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
            posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
            val transaction = posNext.get<TransactionManager>().currentTransaction(posId, null)
            assertEquals(listOf(transaction.id), SalesTransactionDao.getAllLocked(posNext.coreDatabase).map { it.id })
            posNext.shutdownWithDatabases()
        } finally {
            postgres.stop()
            server.stop()
        }
    }
}
