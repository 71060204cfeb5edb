package net.selsania.korona.pos.next.model.app.message

/**
 * Private top-level text, visible only within this file.
 */
private val missingFieldsDescription = "A list of missing fields."

private val actionDescription = "The action that has been performed and that needs to have more information."
