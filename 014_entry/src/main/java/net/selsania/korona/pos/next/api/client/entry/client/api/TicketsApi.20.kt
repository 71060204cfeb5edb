package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.EntryResponseSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotAcceptableErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.PreconditionFailedErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema

class TicketsApi {

    /**
     * Header values are lists because one header name may occur more than once.
     */
    data class GetTicketEntriesSupplementalResponse(
        val httpStatus: HttpStatusCode, 
        val headers: Map<String, List<String>>, 
        val response200Body: List<TicketEntrySchema>? = null, 
        val response400Body: BadRequestErrorSchema? = null, 
        val response404Body: NotFoundErrorSchema? = null
    )
    
    /**
     * Every field is a nullable var defaulting to null, so a caller can fill in only the
     * parameters it needs and leave the rest unset.
     */
    data class CheckTicketParameter(

        var ticketNumber: String? = null,

        
        var commit: Boolean? = null,

        
        var commitType: CheckTicketCommitTypeEnum? = null,

        var organizationalUnitNumber: String? = null,

        var testTime: Instant? = null,

        var numberOfUses: Long? = null,

        var groupTicketValidated: Boolean? = null,

        var prepareEntry: Long? = null
    )

    /**
     * Each status-specific body is nullable and defaults to null, so a response can be built from
     * the status and headers alone.
     */
    data class CheckTicketResponse(
        val httpStatus: HttpStatusCode, 
        val headers: Map<String, List<String>>, 
        val response200Body: EntryResponseSchema? = null, 
        val response400Body: BadRequestErrorSchema? = null, 
        val response404Body: NotFoundErrorSchema? = null, 
        val response406Body: NotAcceptableErrorSchema? = null, 
        val response412Body: PreconditionFailedErrorSchema? = null
    )
    
    /**
     * The SerialName strings are the serialized values, so a constant can be renamed without
     * changing them, but editing a string changes what is exchanged.
     */
    enum class CheckTicketCommitTypeEnum {

        @SerialName(value = "ACCESS") ACCESS,

        @SerialName(value = "EXIT") EXIT;
    }

    enum class LogTypesEnum {

        @SerialName(value = "TICKET_CREATION") TICKET_CREATION,

        @SerialName(value = "TICKET_UPDATE") TICKET_UPDATE,

        @SerialName(value = "TICKET_EXTENSION") TICKET_EXTENSION,

        @SerialName(value = "TICKET_VALIDATION") TICKET_VALIDATION,

        @SerialName(value = "ENTRY_PREPARATION") ENTRY_PREPARATION,

        @SerialName(value = "ENTRY_COMMITMENT") ENTRY_COMMITMENT;
    }

}
