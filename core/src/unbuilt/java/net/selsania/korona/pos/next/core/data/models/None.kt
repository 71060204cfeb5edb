/*
 * ProducerContext holding its Producer directly; getProducer returns it unchanged.
 */
package net.selsania.korona.pos.next.core.data.models

data class None(val producer: Producer) : ProducerContext
