/*
 * Converts an optional survey template and a survey response to and from wire JSON strings, so
 * Compose saved state can keep them across recreation without a failed decode throwing.
 */
package eu.brasazo.ui.container

import androidx.compose.runtime.saveable.Saver
import eu.brasazo.core.model.BannerTemplate
import eu.brasazo.core.model.FullScreenFormTemplate
import eu.brasazo.core.model.SheetTemplate
import eu.brasazo.core.model.SurveyResponse
import eu.brasazo.core.model.SurveyTemplate
import eu.brasazo.core.serialization.wireJson

internal val SurveyTemplateSaver = Saver<SurveyTemplate?, String>(
    save = { template ->
        when (template) {
            // An empty string marks no template, and restore maps it back to null.
            null -> ""
            is SheetTemplate -> wireJson.encodeToString(SheetTemplate.serializer(), template)
            is FullScreenFormTemplate -> wireJson.encodeToString(FullScreenFormTemplate.serializer(), template)
            is BannerTemplate -> wireJson.encodeToString(BannerTemplate.serializer(), template)
        }
    },
    restore = { raw ->
        if (raw.isEmpty()) {
            null
        } else {
            // Restore decodes through the SurveyTemplate serializer; an unreadable string yields
            // null.
            runCatching { wireJson.decodeFromString(SurveyTemplate.serializer(), raw) }.getOrNull()
        }
    },
)

/**
 * An unreadable saved string restores as a default SurveyResponse(), so earlier answers are
 * dropped.
 */
internal val SurveyResponseSaver = Saver<SurveyResponse, String>(
    save = { wireJson.encodeToString(SurveyResponse.serializer(), it) },
    restore = {
        runCatching { wireJson.decodeFromString(SurveyResponse.serializer(), it) }
            .getOrElse { SurveyResponse() }
    },
)
