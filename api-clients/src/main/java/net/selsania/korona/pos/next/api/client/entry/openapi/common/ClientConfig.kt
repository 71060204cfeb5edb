package net.selsania.korona.pos.next.api.client.entry.openapi.common

/**
 * The entry client shares the client configuration of the app API client.
 */
typealias ClientConfig<T> = net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig<T>
