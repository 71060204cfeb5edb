package net.selsania.korona.pos.next.core.data.models

/**
 * True when sizes match and each element on either side can merge with some element of the other;
 * two empty lists give true.
 */
fun List<InfoText>.canMerge(other: List<InfoText>): Boolean {
    return this.size == other.size &&
            this.all { other.any { o -> o.canMerge(it) } } &&
            other.all { this.any { m -> m.canMerge(it) } }
}
