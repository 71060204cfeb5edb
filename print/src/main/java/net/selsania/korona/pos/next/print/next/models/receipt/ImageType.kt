/*
 * Names the file types an Image can declare; Image defaults to PNG.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

enum class ImageType {
    PNG,
    JPG,
}
