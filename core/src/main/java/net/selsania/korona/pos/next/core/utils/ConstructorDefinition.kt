package net.selsania.korona.pos.next.core.utils

/**
 * Koin definition for a manager class without a dedicated definition: it calls the class's
 * primary constructor.
 */
typealias ConstructorDefinition = PosNextManagerDefinition
