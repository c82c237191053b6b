package eu.brasazo.core.model

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Uses SurveyTemplateSerializer instead of the generated sealed-class serializer.
 */
@Serializable(with = SurveyTemplateSerializer::class)
sealed interface SurveyTemplate {
    val id: String
}

/** A survey of one question, with an optional free-text follow-up, in a modal sheet. */
@Serializable
data class SheetTemplate(
    override val id: String,
    val title: String? = null,
    val description: String? = null,
    val survey: QuestionTemplate,
    val followUpQuestion: String? = null,
) : SurveyTemplate {
    val type = "sheet"
}

/** A survey of one question in a banner. */
@Serializable
data class BannerTemplate(
    override val id: String,
    val title: String? = null,
    val description: String? = null,
    val survey: QuestionTemplate,
) : SurveyTemplate {
    val type = "banner"
}

/** A survey of several questions on a full-screen form. */
@Serializable
data class FullScreenFormTemplate(
    override val id: String,
    val title: String? = null,
    val description: String? = null,
    val surveys: List<QuestionTemplate>,
) : SurveyTemplate {
    val type = "full_screen_form"
}

/** Picks the subtype by the "type" each one writes (wireJson encodes defaults). */
object SurveyTemplateSerializer : JsonContentPolymorphicSerializer<SurveyTemplate>(SurveyTemplate::class) {
    override fun selectDeserializer(element: JsonElement) =
        when (val type = element.jsonObject["type"]?.jsonPrimitive?.content) {
            "sheet" -> SheetTemplate.serializer()
            "banner" -> BannerTemplate.serializer()
            "full_screen_form" -> FullScreenFormTemplate.serializer()
            else -> throw SerializationException("Unknown survey type: $type")
        }
}
