package net.selsania.korona.pos.calculations.core

/** Wraps a nullable value: null becomes an empty [Maybe]. */
fun <T : Any> T?.toMaybe(): Maybe<T> = Maybe.ofNullable(this)

/** The value, or null when empty. */
fun <T : Any> Maybe<T>.getOrNull(): T? = orElse(null)
