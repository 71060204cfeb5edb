package net.selsania.korona.updater.shared.utils

/**
 * Empty class with no members, state or behaviour of its own.
 */
class Security
