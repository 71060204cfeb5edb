package net.selsania.korona.update.enums

/**
 * Only SUCCESS and FAILED carry a decoded result; IN_PROGRESS is sent as an update event.
 */
enum class CommandProcessingState {
    /** Wird gleichzeitig decodiert */
    SUCCESS,
    /** Wird gleichzeitig decodiert */
    FAILED,
    /** Wird nicht decodiert (ist ein update and das init- response event - Payload entsprechend des enums) */
    IN_PROGRESS
}
