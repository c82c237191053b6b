/*
 * Serializable request body pairing an impression event with a trigger; both are required, having
 * no defaults.
 */
package eu.brasazo.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SurveyImpressionRequest(
    val event: SurveyImpressionEvent,
    val trigger: SurveyImpressionTrigger,
)
