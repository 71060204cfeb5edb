/*
 * Declares an Exception subclass with no message, cause or state.
 */
package net.selsania.korona.updater.shared.processors

class OverUsableDiskSpaceException : Exception()
