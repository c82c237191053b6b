package eu.brasazo.core.model

import kotlinx.serialization.Serializable

/**
 * Represents a question template type that is unknown to this version of the application.
 * This class implements the QuestionTemplate interface.
 */
@Serializable
data class UnknownQuestionTemplate(
    override val id: String = "",

    override val isRequired: Boolean = false,
) : QuestionTemplate
