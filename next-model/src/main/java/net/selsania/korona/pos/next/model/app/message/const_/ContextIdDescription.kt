/*
 * Holds fixed description text for a message's context id field.
 */
package net.selsania.korona.pos.next.model.app.message.const_

const val CONTEXT_ID_DESCRIPTION = "The context id of the message to keep track on the context of a conversation."
