package eu.brasazo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An answer to one question, told apart on the wire by its "type". */
@Serializable
sealed class SurveyAnswer {
    @Serializable
    @SerialName("text")
    data class Text(val feedback: String) : SurveyAnswer()

    @Serializable
    @SerialName("symbol_rating")
    data class SymbolRating(val score: Int) : SurveyAnswer()
}
