package eu.brasazo.core.serialization

import eu.brasazo.core.model.QuestionTemplate
import eu.brasazo.core.model.UnknownQuestionTemplate
import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

/**
 * The Json of the wire and of saved state. Unknown keys are skipped, defaults are written (each
 * SurveyTemplate's type among them), and a question of an unknown type decodes as
 * [UnknownQuestionTemplate].
 */
val wireJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    serializersModule = SerializersModule {
        polymorphic(QuestionTemplate::class) { defaultDeserializer { UnknownQuestionTemplate.serializer() } }
    }
}

/** A [java.time.Instant] as an ISO-8601 string. */
object IsoInstantSerializer : KSerializer<Instant> {
    override val descriptor = PrimitiveSerialDescriptor("java.time.Instant", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Instant) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): Instant = Instant.parse(decoder.decodeString())
}
