package eu.brasazo.core.eligibility

import eu.brasazo.core.model.SurveyTemplate
import eu.brasazo.core.model.SurveyTemplateSerializer
import eu.brasazo.core.serialization.IsoInstantSerializer
import java.time.Instant
import kotlinx.serialization.Serializable

/**
 *  @param shouldShow Whether the current user qualifies for the survey.
 *  @param survey The survey template to render if `shouldShow` is true.
 *  @param nextCheckAfter Optional. When present, call the eligibility endpoint again after this timestamp.
 *  @param removeFromHistory Optional flag indicating that the stored eligibility/history entry for this survey should be removed.
 */
@Serializable
data class SurveyEligibilityResponse(

    val shouldShow: kotlin.Boolean,

    @Serializable(with = SurveyTemplateSerializer::class)
    val survey: SurveyTemplate? = null,

    @Serializable(with = IsoInstantSerializer::class)
    val nextCheckAfter: Instant? = null,

    val removeFromHistory: kotlin.Boolean? = null
)
