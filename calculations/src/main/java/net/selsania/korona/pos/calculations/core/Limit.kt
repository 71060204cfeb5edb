package net.selsania.korona.pos.calculations.core

/** A missing bound leaves that side open; given bounds are inclusive unless told otherwise. */
fun <T : Comparable<T>> createLimit(
    min: T? = null,
    max: T? = null,
    minInclusive: Boolean = true,
    maxInclusive: Boolean = true,
): Limit<T> = Limit.ofNullable(min, max, minInclusive, maxInclusive)

/** Inclusive range from [from] to [to]; a missing bound leaves that side open. */
fun <T : Comparable<T>> createLimit(from: T?, to: T? = null): Limit<T> = createLimit(min = from, max = to)

/** Inclusive range that values can be clamped into; a missing bound leaves that side open. */
fun <T : Comparable<T>> createClampableLimit(min: T? = null, max: T? = null): Limit.Clampable<T> =
    Limit.Clampable.ofNullable(min, max)
