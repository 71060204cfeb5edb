/*
 * Splits a flat list of order or receipt items into groups, where each item with indent 0 starts a
 * new group and later items join it until the next indent-0 item. Both overloads share this logic,
 * and JvmName keeps their JVM signatures distinct because both parameter types erase to List.
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.model.CustomerOrderItem
import cloud.apiv3.model.ReceiptItem

@JvmName("groupItemsCustomerOrderItem")
fun List<CustomerOrderItem>.groupItems(): List<List<CustomerOrderItem>> {
    var currentGroup: MutableList<CustomerOrderItem> = mutableListOf()
    val groups = mutableListOf<List<CustomerOrderItem>>()

    forEach { item ->
        if (item.indent == 0) {
            // Example: indents [0,1,1,0,1] give [[0,1,1],[0,1]], while [2,0] gives [[2],[0]]
            // because items before any indent 0 form their own first group.
            if(currentGroup.isNotEmpty()){
                groups.add(currentGroup)
            }
            currentGroup = mutableListOf()
        }

        currentGroup.add(item)
    }

    // Flushes the last open group, so an empty list yields no groups.
    if (currentGroup.isNotEmpty()) {
        groups.add(currentGroup)
    }
    return groups
}

@JvmName("groupItemsReceiptItem")
fun List<ReceiptItem>.groupItems(): List<List<ReceiptItem>> {
    var currentGroup: MutableList<ReceiptItem> = mutableListOf()
    val groups = mutableListOf<List<ReceiptItem>>()

    forEach { item ->
        if (item.indent == 0) {
            if(currentGroup.isNotEmpty()){
                groups.add(currentGroup)
            }
            currentGroup = mutableListOf()
        }

        currentGroup.add(item)
    }

    if (currentGroup.isNotEmpty()) {
        groups.add(currentGroup)
    }
    return groups
}
