/*
 * Serializable map of answers by string key, empty when none given.
 */
package eu.brasazo.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SurveyResponse(val results: Map<String, SurveyAnswer> = emptyMap())
