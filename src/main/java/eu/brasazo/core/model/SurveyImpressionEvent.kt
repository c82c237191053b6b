/*
 * Survey impression kinds, serialized as "shown" and "dismissed" instead of their constant names.
 */
package eu.brasazo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SurveyImpressionEvent {
    @SerialName("shown") SHOWN,
    @SerialName("dismissed") DISMISSED,
}
