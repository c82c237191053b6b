package eu.brasazo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One question of a survey, told apart on the wire by its "type". A type this version does not
 * know decodes as [UnknownQuestionTemplate] (see wireJson).
 */
@Serializable
sealed interface QuestionTemplate {
    val id: String
    val isRequired: Boolean
}

/** A rating from 1 to 5 stars. */
@Serializable
@SerialName("symbol_rating")
data class SymbolRatingTemplate(
    override val id: String,
    val title: String,
    val description: String? = null,
    override val isRequired: Boolean = false,
) : QuestionTemplate

/** A free-text answer of at most [characterLimit] characters; [question] is its title. */
@Serializable
@SerialName("text")
data class TextSurveyTemplate(
    override val id: String,
    val question: String,
    val description: String? = null,
    override val isRequired: Boolean = false,
    val characterLimit: Int = 500,
) : QuestionTemplate {
    val title: String get() = question
}
