package net.selsania.korona.pos.next.core.data.models.sale

fun List<Sale>.canMerge(
    other: List<Sale>,
): Boolean {
    // Each sale in other can match only once; sizes are not compared.
    val list = other.toMutableList()
    forEach { mine ->
        var foundEqualSale = false
        list.firstOrNull {
            mine.canMerge(it)
        }?.also {
            foundEqualSale = true
            list.remove(it)
        }
        if (!foundEqualSale) return false
    }
    return true
}
