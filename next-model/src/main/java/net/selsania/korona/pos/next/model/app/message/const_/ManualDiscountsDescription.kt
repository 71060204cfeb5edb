/*
 * Holds fixed description text saying manual discounts are configured ones, not applied ones.
 */
package net.selsania.korona.pos.next.model.app.message.const_

const val MANUAL_DISCOUNTS_DESCRIPTION = "Manual discounts that are configured, does not represent applied discounts."
