package eu.brasazo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Why a survey is shown; serialized by the lowercase SerialName strings. */
@Serializable
enum class SurveyImpressionTrigger {
    /** The app asked for the survey itself. */
    @SerialName("manual") MANUAL,
    /** An eligibility check found the survey due. */
    @SerialName("eligibility") ELIGIBILITY,
}
