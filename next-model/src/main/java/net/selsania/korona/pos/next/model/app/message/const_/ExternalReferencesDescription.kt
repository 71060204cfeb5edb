/*
 * Holds fixed description text for the exported key-value external references map.
 */
package net.selsania.korona.pos.next.model.app.message.const_

const val EXTERNAL_REFERENCES_DESCRIPTION = "A map of key-value pairs that are exported to KORONA.studio."
