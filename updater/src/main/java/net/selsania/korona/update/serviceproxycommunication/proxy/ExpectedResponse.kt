/*
 * Marks a command with the ServiceMessage type it expects in reply.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import net.selsania.korona.update.serviceproxycommunication.service.ServiceMessage

sealed interface ExpectedResponse<out T: ServiceMessage>
