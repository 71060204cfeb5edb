/*
 * Wraps a product as ProductOrigin.WithAutoSubproducts through its one-argument constructor.
 */
package net.selsania.korona.pos.calculations.core.receipt.product

fun createProductWithAutoSubproducts(product: Product): ProductOrigin.WithAutoSubproducts {
    return ProductOrigin.WithAutoSubproducts(product)
}
