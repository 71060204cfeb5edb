package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.EntryResponseSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotAcceptableErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.PreconditionFailedErrorSchema

/*
 * The checkTicket operation calls the ticket check endpoint and maps each response
 * status to its typed result.
 */
public class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {

    /**
     *   Checks a ticket.
     *
     *   @param userIdentifier Path segment identifying the user.
     *   @param parameterConfiguration Sets the query parameters of the request.
     *   @return [CheckTicketResponse] with the body typed by the response status.
     */
    public suspend fun checkTicket(
        userIdentifier: kotlin.String,
        parameterConfiguration: CheckTicketParameter.() -> kotlin.Unit = { checkTicketLambda30(this) },
    ): CheckTicketResponse {
        // The caller's lambda only mutates this instance, so any field it leaves alone keeps the
        // default from CheckTicketParameter.
        val param = CheckTicketParameter()
        parameterConfiguration(param)
        val response = httpClient.get {
            url("${baseUrl}/services/v2/${userIdentifier}/checkTicket")
            // Ktor's parameter() skips null values, so fields left null are left out of the query
            // string entirely.
            parameter("ticketNumber", param.ticketNumber)
            parameter("commit", param.commit)
            parameter("commitType", param.commitType)
            parameter("organizationalUnitNumber", param.organizationalUnitNumber)
            parameter("testTime", param.testTime)
            parameter("numberOfUses", param.numberOfUses)
            parameter("groupTicketValidated", param.groupTicketValidated)
            parameter("prepareEntry", param.prepareEntry)
        }
        // At most one body slot is filled, because each when matches a different status. Any other
        // status, such as 500, leaves all five null, and the caller must rely on the status and
        // headers.
        return CheckTicketResponse(
            response.status,
            response.headers.toMap(),
            when (response.status.value) {
                // The body is read only in the branch that matches, so it is deserialized at most
                // once.
                200 -> response.body<EntryResponseSchema>()
                else -> null
            },
            when (response.status.value) {
                400 -> response.body<BadRequestErrorSchema>()
                else -> null
            },
            when (response.status.value) {
                404 -> response.body<NotFoundErrorSchema>()
                else -> null
            },
            when (response.status.value) {
                406 -> response.body<NotAcceptableErrorSchema>()
                else -> null
            },
            when (response.status.value) {
                412 -> response.body<PreconditionFailedErrorSchema>()
                else -> null
            },
        )
    }

    private fun getTicketsLambda0(parameter: GetTicketsParameter): kotlin.Unit {
        return kotlin.Unit
    }

    private fun exchangeTicketSupplementalLambda20(parameter: ExchangeTicketSupplementalParameter): kotlin.Unit {
        return kotlin.Unit
    }

    private fun getTicketEntryLogsLambda22(parameter: GetTicketEntryLogsParameter): kotlin.Unit {
        return kotlin.Unit
    }

    private fun getTicketsSupplementalLambda25(parameter: GetTicketsSupplementalParameter): kotlin.Unit {
        return kotlin.Unit
    }

    private fun getTicketEntriesSupplementalLambda28(parameter: GetTicketEntriesSupplementalParameter): kotlin.Unit {
        return kotlin.Unit
    }

    /**
     * This is the default configuration. It changes nothing, so every query field keeps its
     * default.
     */
    private fun checkTicketLambda30(parameter: CheckTicketParameter): kotlin.Unit {
        return kotlin.Unit
    }
}
