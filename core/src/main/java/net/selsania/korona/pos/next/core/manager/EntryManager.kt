/*
 * Connects the point of sale to an external ticket entry service. On construction it reads the
 * stored entry configuration from the master data database. If a configuration is found, it builds
 * a private client that holds the service URL, the account id and the credentials. Public calls to
 * create or lock tickets go to that client, and every outcome is wrapped in a Result, so failures
 * are logged rather than thrown. Each remote operation first requests a fresh authentication
 * token, then opens a short-lived bearer-authenticated API client that is closed as soon as the
 * call returns. initEntryClient replaces the held client and resetEntryClient drops it; while no
 * client is held, both public operations fail.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.DataExchangeConfiguration
import cloud.apiv3.model.TicketDefinition
import cloud.apiv3.model.TimePeriod
import cloud.apiv3.store.dao.DataExchangeConfigurationDao
import com.ionspin.kotlin.bignum.decimal.BigDecimal as BigDecimalIOCL
import io.ktor.client.engine.apache5.Apache5
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import java.math.BigDecimal
import java.util.UUID
import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.selsania.korona.pos.next.api.client.entry.client.NextEntryApiClient
import net.selsania.korona.pos.next.api.client.entry.client.api.AuthenticationApi
import net.selsania.korona.pos.next.api.client.entry.model.AuthCredentialsSchema
import net.selsania.korona.pos.next.api.client.entry.model.CreateTicketDataSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketInformationSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketNumberBulkSchema
import net.selsania.korona.pos.next.api.client.entry.model.ValidityDataSchema
import net.selsania.korona.pos.next.api.client.entry.openapi.common.ClientConfig
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.payment.misc.util.toKotlinInstant
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EntryManager(
    posNext: PosNext
) : PosNextManager(posNext) {

    private val logger: Logger = LoggerFactory.getLogger(EntryManager::class.java)

    /**
     * Stays null until a configuration with a URL, user and password has been loaded;
     * createTickets and lockTickets return a failed Result wrapping a NextException while it is
     * null.
     */
    private var entryClient: EntryClient? = null

    init {
        // Any database or configuration error, including one thrown inside initEntryClient, is
        // only logged, so construction still succeeds and the manager starts without a client.
        runCatching {
            transaction(posNext.masterDataDatabase) {
                val configuration =
                    DataExchangeConfigurationDao
                        .selectAll()
                        .limit(1)
                        .where {
                            // Only a configuration row of this type is used; limit(1) keeps at
                            // most one match, and with no match the client stays unset.
                            DataExchangeConfigurationDao.type.eq(
                                "KORONA_ENTRY"
                            )
                        }
                        .map { it[DataExchangeConfigurationDao.document] }
                        .firstOrNull()

                configuration?.let { initEntryClient(it) }
            }
        }.onFailure { e ->
            logger.error("Failed to initialize EntryManager", e)
        }
    }

    /**
     * Closes the current client's authentication connection and forgets the client; calling it
     * when no client exists does nothing.
     */
    fun resetEntryClient() {
        this.entryClient?.close()
        this.entryClient = null
    }

    fun initEntryClient(dataExchangeConfigurationEntry: DataExchangeConfiguration) {
        val configurations = dataExchangeConfigurationEntry.configurations
        val baseUrl = configurations?.get("url")
        val login = configurations?.get("user")
        val password = configurations?.get("password")

        // All three settings must be present; if any is missing, the client already held, if any,
        // is kept unchanged.
        if (baseUrl != null && login != null && password != null) {
            // The also block runs before the assignment, so it closes the client being replaced,
            // not the new one.
            this.entryClient = EntryClient(baseUrl, posNext.accountId, login, password).also { this.entryClient?.close() }
        }
    }

    /**
     * Creates tickets (one per unit) in the entry system and returns
     * their numbers.
     *
     * [validateAndCommit] controls whether each created ticket is checked in
     * right away via `checkTicket` with `commit = true`.
     */
    suspend fun createTickets(
        ticketDefinition: TicketDefinition,
        receiptNumber: String,
        productNumber: String,
        price: BigDecimal,
        quantity: BigDecimal,
        validateAndCommit: Boolean,
    ): Result<List<String>> = runCatching {
        (entryClient ?: throw NextException(
            "No value was present for type ${EntryClient::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )).createTickets(
            ticketDefinition = ticketDefinition,
            receiptNumber = receiptNumber,
            productNumber = productNumber,
            price = BigDecimalIOCL.parseString(price.toPlainString()),
            quantity = quantity,
            validateAndCommit = validateAndCommit
        )
    }.onFailure { e ->
        logger.error("Failed to create tickets", e)
    }

    /**
     * Locks tickets in the entry system so they cannot be consumed
     * anymore.
     */
    suspend fun lockTickets(
        ticketNumbers: List<String>,
    ): Result<Unit> = runCatching {
        (entryClient ?: throw NextException(
            "No value was present for type ${EntryClient::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )).lockTickets(ticketNumbers)
    }.onFailure { e ->
        logger.error("Failed to lock tickets", e)
    }

    /**
     * Holds the connection settings for one account. The long-lived authClient is used only to
     * obtain tokens, while every ticket call builds its own client around a freshly fetched token.
     */
    private class EntryClient(
        val baseUrl: String,
        val clientId: UUID,
        val login: String,
        val password: String,
    ) : AutoCloseable {

        /**
         * Sent as the user identifier on every request, both for authentication and for ticket
         * calls.
         */
        private val userIdentifier = "KORONA.pos-next"
        private val authClient: NextEntryApiClient =
            NextEntryApiClient(baseUrl)

        /**
         * Called once per remote operation, and once per ticket in checkTickets, so no token is
         * cached or reused between calls.
         */
        private suspend fun token(): AuthenticationApi.AuthResponse {
            return authClient.authentication.auth(
                userIdentifier = userIdentifier,
                requestBody = AuthCredentialsSchema(
                    clientId = clientId.toString(), /* The client in the entry API is the cloud account id */
                    login = login,
                    password = password
                )
            )
        }

        /**
         * Builds a new client on the Apache5 engine, so each request carries exactly the token
         * passed in here; the caller must close it.
         */
        private fun httpClient(
            token: AuthenticationApi.AuthResponse
        ): NextEntryApiClient {
            return NextEntryApiClient(
                baseUrl,
                ClientConfig(Apache5) {
                    // Installs bearer authentication whose token comes from the already fetched
                    // response, with no refresh token.
                    install(Auth) {
                        bearer {
                            loadTokens {
                                BearerTokens(token.response200Body ?: "", null)
                            }
                        }
                    }
                }
            )
        }

        suspend fun createTickets(
            ticketDefinition: TicketDefinition,
            receiptNumber: String,
            productNumber: String,
            price: BigDecimalIOCL,
            quantity: BigDecimal,
            validateAndCommit: Boolean,
        ): List<String> {
            // Authenticates, sends the data for all units in one bulk request, and closes the
            // per-call client through use before the numbers are read from the response.
            val ticketNumbers = token().let { token ->
                httpClient(token).use { client ->
                    client.tickets.createTicketsSupplemental(
                        userIdentifier = userIdentifier,
                        requestBody = buildList {
                            // BigDecimal.toInt drops the fraction, so a quantity of 2.5 produces
                            // two identical ticket entries, and a quantity of zero or less
                            // produces an empty request.
                            for (i in 0 until quantity.toInt()) {
                                add(
                                    toTicketDataSchema(
                                        ticketDefinition,
                                        receiptNumber,
                                        productNumber,
                                        price
                                    )
                                )
                            }
                        }
                    )
                }.response200Body?.mapNotNull {
                    // Tickets returned without a number are skipped, and a missing response body
                    // yields an empty list, so the returned list can be shorter than the quantity.
                    it.modelReference?.number
                } ?: listOf()
            }

            // Check-in runs only after creation has returned; if a check throws, the exception
            // propagates and the created numbers are not returned to the caller.
            if (validateAndCommit) {
                checkTickets(ticketNumbers)
            }

            return ticketNumbers
        }

        suspend fun lockTickets(
            ticketNumbers: List<String>,
        ) {
            // Sends every given number in a single bulk lock request under one token.
            token().let { token ->
                httpClient(token).use { client ->
                    client.tickets.lockTicketsSupplemental(
                        userIdentifier = userIdentifier,
                        requestBody = ticketNumbers.map { TicketNumberBulkSchema(ticketNumber = it) }
                    )
                }
            }
        }

        suspend fun checkTickets(
            ticketNumbers: List<String>,
        ) {
            // Tickets are checked one after another, each with its own token and client; a failure
            // ends the loop, so later tickets stay unchecked.
            ticketNumbers.forEach { ticketNumber ->
                token().let { token ->
                    httpClient(token).use { client ->
                        client.tickets.checkTicket(
                            userIdentifier = userIdentifier
                        ) {
                            commit = true
                            this.ticketNumber = ticketNumber
                        }
                    }
                }
            }
        }

        /**
         * Builds the same payload for every unit: the price, receipt number and product number,
         * plus validity rules copied from the ticket definition, with absent definition fields
         * passed on as null.
         */
        private fun toTicketDataSchema(
            ticketDefinition: TicketDefinition,
            receiptNumber: String,
            productNumber: String,
            price: BigDecimalIOCL,
        ): CreateTicketDataSchema {
            // Daily validity bounds are converted to a local date-time in the system default time
            // zone, and only the time of day is kept, so the same definition can yield different
            // times on machines in different zones.
            return CreateTicketDataSchema(
                ticketInformation = TicketInformationSchema(
                    countStatistically = ticketDefinition.countStatistically,
                    entrySignal = ticketDefinition.entrySignal,
                    productNumber = productNumber,
                    receiptNumber = receiptNumber,
                    tag = ticketDefinition.tag?.number,
                    ticketValue = price,
                ),
                validityData = ValidityDataSchema(
                    entryGates = ticketDefinition.entryGates?.mapNotNull { it.number },
                    reEntryLock = ticketDefinition.reEntryLock,
                    validTo = ticketDefinition.validityPeriodTotal?.to?.toKotlinInstant(),
                    validFrom = ticketDefinition.validityPeriodTotal?.from?.toKotlinInstant(),
                    validToAfterFirstUse = ticketDefinition.validityPeriodAfterEntrance?.toDateTimePeriod(),
                    usesMax = ticketDefinition.possibleAdmissions?.total?.toLong(),
                    validFromPeriod = ticketDefinition.activationDelayAfterPurchase?.toDateTimePeriod(),
                    validToPeriod = ticketDefinition.validityPeriodAfterActivation?.toDateTimePeriod(),
                    validFromTime = ticketDefinition.validityPeriodDaily?.from?.toKotlinInstant()
                        ?.toLocalDateTime(TimeZone.currentSystemDefault())?.time,
                    validToTime = ticketDefinition.validityPeriodDaily?.to?.toKotlinInstant()
                        ?.toLocalDateTime(TimeZone.currentSystemDefault())?.time,
                ),
            )
        }

        /**
         * Null components count as zero; for example, a period with only days = 3 becomes a
         * DateTimePeriod of three days.
         */
        private fun TimePeriod.toDateTimePeriod(): DateTimePeriod {
            return DateTimePeriod(
                years = years ?: 0,
                months = months ?: 0,
                days = days ?: 0,
                hours = hours ?: 0,
                minutes = minutes ?: 0,
                seconds = seconds ?: 0,
            )
        }

        /**
         * Only the authentication client needs closing here, because every per-call client is
         * already closed by use.
         */
        override fun close() = authClient.close()
    }
}
