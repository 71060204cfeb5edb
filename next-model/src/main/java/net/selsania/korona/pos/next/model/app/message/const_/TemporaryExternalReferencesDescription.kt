/*
 * Holds fixed description text for key-value references kept in pos and never exported.
 */
package net.selsania.korona.pos.next.model.app.message.const_

const val TEMPORARY_EXTERNAL_REFERENCES_DESCRIPTION = "A map of key-value pairs that are only available in pos and not exported to KORONA.studio."
