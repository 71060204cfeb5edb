package net.selsania.korona.pos.next.core.data.models

/**
 * File-private parameter names, not visible outside this file.
 */
private const val PORT_NAME_PARAMETER = "portName"
private const val PORT_INIT_COMMAND_PARAMETER = "portInitCommand"
