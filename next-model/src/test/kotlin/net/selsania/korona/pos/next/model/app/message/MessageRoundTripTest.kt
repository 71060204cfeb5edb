/*
 * Builds a sample JSON object for each registered subclass of several polymorphic bases. It checks
 * that decoding and re-encoding through the app's Json gives a stable string with the right type
 * discriminator and every sample key. registered collects subclass serializers by dumping
 * posNextSerializersModule into a collector, and roundTrip runs the checks on samples from
 * Samples. Plugin API actions are found through their sealed descriptor instead of the module. A
 * last test keeps an unknown enum value through a round trip and checks the decode limits on
 * studio strings and decimals.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlin.reflect.KClass
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.modules.SerializersModuleCollector
import kotlinx.serialization.serializer
import net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface
import net.selsania.korona.pos.next.model.app.message.serialize.posNextSerializersModule

/**
 * Every message the server and the clients exchange survives a trip through the app's Json, read
 * as the type the receiving side reads (ClientSendable on the server, ServerSendable on the
 * clients).
 */
@OptIn(ExperimentalSerializationApi::class)
class MessageRoundTripTest {
    // The server's Json (Bootstrap.json).
    private val json = Json {
        // Fields left at their default are still written. Without this, the key comparison in
        // roundTrip would fail for any sample field whose value equals its default.
        encodeDefaults = true
        // Decoding skips keys that a class does not declare instead of throwing.
        ignoreUnknownKeys = true
        serializersModule = posNextSerializersModule
    }
    /**
     * Built on the same module, so polymorphic samples use the same registrations that decoding
     * uses.
     */
    private val samples = Samples(json.serializersModule)

    /**
     * Collects the serializers registered directly under exactly this base class. Subclasses
     * registered only under another base are left out, and contextual and default registrations
     * are ignored.
     */
    private fun registered(base: KClass<*>): List<KSerializer<*>> {
        val found = mutableListOf<KSerializer<*>>()
        posNextSerializersModule.dumpTo(object : SerializersModuleCollector {
            override fun <T : Any> contextual(kClass: KClass<T>, provider: (List<KSerializer<*>>) -> KSerializer<*>) {}
            override fun <Base : Any, Sub : Base> polymorphic(baseClass: KClass<Base>, actualClass: KClass<Sub>, actualSerializer: KSerializer<Sub>) {
                if (baseClass == base) found += actualSerializer
            }
            override fun <Base : Any> polymorphicDefaultSerializer(baseClass: KClass<Base>, defaultSerializerProvider: (Base) -> kotlinx.serialization.SerializationStrategy<Base>?) {}
            override fun <Base : Any> polymorphicDefaultDeserializer(baseClass: KClass<Base>, defaultDeserializerProvider: (String?) -> kotlinx.serialization.DeserializationStrategy<Base>?) {}
        })
        return found
    }

    /**
     * The sample is decoded and encoded, then that output is decoded and encoded again, and the
     * two strings must match. Comparing the two passes rather than the first pass with the sample
     * lets the first pass normalise key order or number format, while any loss on re-decoding
     * still shows. The message of each assertion is the subclass's serial name.
     */
    private fun <T : Any> roundTrip(base: KSerializer<T>, subclasses: List<KSerializer<*>>, json: Json = this.json) {
        for (subclass in subclasses) {
            val name = subclass.descriptor.serialName
            val sample = samples.subclass(base.descriptor, subclass.descriptor)
            val first = json.encodeToString(base, json.decodeFromString(base, sample.toString()))
            val second = json.encodeToString(base, json.decodeFromString(base, first))
            assertEquals(first, second, name)
            val encoded = json.parseToJsonElement(first) as JsonObject
            // The discriminator key "type" must carry the subclass's serial name.
            assertEquals(JsonPrimitive(name), encoded["type"], name)
            // every field of the sample comes back
            assertEquals(sample.keys, encoded.keys, name)
        }
    }

    @Test
    fun `client messages round trip as ClientSendable`() {
        val subclasses = registered(ClientSendable::class)
        // Guards against an empty or short list, which would let roundTrip pass without checking
        // anything.
        assertTrue(subclasses.size > 40)
        roundTrip(json.serializersModule.serializer<ClientSendable>(), subclasses)
    }

    @Test
    fun `server messages round trip as ServerSendable`() {
        val subclasses = registered(ServerSendable::class)
        // As above, at least one known server message must be registered before the loop is
        // trusted.
        assertTrue(subclasses.any { it.descriptor.serialName == "TransactionUpdate" })
        roundTrip(json.serializersModule.serializer<ServerSendable>(), subclasses)
    }

    @Test
    fun `subscription contents and missing information actions round trip`() {
        roundTrip(json.serializersModule.serializer<SubscriptionContent>(), registered(SubscriptionContent::class))
        roundTrip(
            json.serializersModule.serializer<RequestMissingInformationResponse.MissingInformationAction>(),
            registered(RequestMissingInformationResponse.MissingInformationAction::class)
        )
    }

    @Test
    fun `plugin API actions round trip`() {
        val base = PluginApiInterface.Action.serializer()
        // A sealed class descriptor has the discriminator at element 0 and the subclass
        // descriptors under element 1. This reads one descriptor per subclass from element 1.
        val subclasses = base.descriptor.getElementDescriptor(1).let { value ->
            (0 until value.elementsCount).map { value.getElementDescriptor(it) }
        }
        for (subclass in subclasses) {
            val sample = samples.subclass(base.descriptor, subclass)
            val first = json.encodeToString(base, json.decodeFromString(base, sample.toString()))
            assertEquals(first, json.encodeToString(base, json.decodeFromString(base, first)), subclass.serialName)
        }
        // The request is compared as decoded objects by equals, not as encoded strings.
        val request = samples.sample(PluginApiInterface.Request.serializer().descriptor).toString()
        val decoded = json.decodeFromString(PluginApiInterface.Request.serializer(), request)
        assertEquals(decoded, json.decodeFromString(PluginApiInterface.Request.serializer(), json.encodeToString(PluginApiInterface.Request.serializer(), decoded)))
    }

    @Test
    fun `unknown enum values of a transaction survive and limits of studio values hold`() {
        // The state of the sampled transaction is replaced with NEWER_STATE. The value must come
        // back in unknownValue and be written back unchanged on encoding.
        val sample = samples.sample(TransactionUpdate.serializer().descriptor) as JsonObject
        val transaction = sample["transaction"] as JsonObject
        // JsonObject is immutable, so each map plus builds a copy with the one key replaced.
        val changed = JsonObject(sample + ("transaction" to JsonObject(transaction + ("state" to JsonPrimitive("NEWER_STATE")))))
        val update = json.decodeFromString(TransactionUpdate.serializer(), changed.toString())
        assertEquals("NEWER_STATE", update.transaction.state.unknownValue)
        assertTrue(json.encodeToString(TransactionUpdate.serializer(), update).contains("\"state\":\"NEWER_STATE\""))

        // 256 characters, one more than StudioStringSerializer.MAX_LENGTH of 255, so decoding
        // serialNumbers must throw.
        val tooLong = "x".repeat(256)
        val action = """{"contextId":"c","productReference":{"type":"Number","number":"1"},"serialNumbers":["$tooLong"]}"""
        kotlin.test.assertFailsWith<kotlinx.serialization.SerializationException> {
            json.decodeFromString(AddSaleBundleAction.serializer(), action)
        }
        // A price of 1.005 is expected to break the limit on studio decimals, so decoding must
        // throw as well.
        val price = """{"contextId":"c","productReference":{"type":"Number","number":"1"},"price":1.005}"""
        kotlin.test.assertFailsWith<kotlinx.serialization.SerializationException> {
            json.decodeFromString(AddSaleBundleAction.serializer(), price)
        }
    }
}
