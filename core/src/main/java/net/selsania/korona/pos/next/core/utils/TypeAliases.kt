/*
 * Names a function type that takes no arguments and produces a value.
 */
@file:JvmName("TypeAliasesKt")

package net.selsania.korona.pos.next.core.utils

typealias Supplier<T> = () -> T
