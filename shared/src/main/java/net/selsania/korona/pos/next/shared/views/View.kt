/*
 * Declares View as an empty interface, so any class can implement it without adding members.
 */
package net.selsania.korona.pos.next.shared.views

interface View
