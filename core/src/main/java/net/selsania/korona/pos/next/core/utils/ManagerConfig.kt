/*
 * Bundles a Koin module with a set of listeners, compared by value as a data class.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.data.models.listener.Listener
import org.koin.core.module.Module

data class ManagerConfig(val managerModule: Module, val listeners: Set<Listener>)
