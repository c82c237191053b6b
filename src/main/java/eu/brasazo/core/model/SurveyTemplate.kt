package eu.brasazo.core.model

import kotlinx.serialization.Serializable

/**
 * Uses SurveyTemplateSerializer instead of the generated sealed-class serializer.
 */
@Serializable(with = SurveyTemplateSerializer::class)
sealed interface SurveyTemplate {
    val id: String
}
