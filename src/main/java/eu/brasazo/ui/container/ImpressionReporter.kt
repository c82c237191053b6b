package eu.brasazo.ui.container

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

import eu.brasazo.BrasaZo
import eu.brasazo.core.model.SurveyImpressionEvent
import eu.brasazo.core.model.SurveyImpressionTrigger

@Composable
internal fun rememberImpressionReporter(surveyId: String): ImpressionReporter {
    // A new reporter is made only when surveyId changes; its trigger is reassigned on every
    // composition.
    val reporter = remember(surveyId) { ImpressionReporter(surveyId = surveyId) }
    // The trigger is consumed once and kept across recreation so it is not lost.
    val triggerName = rememberSaveable(surveyId) {
        BrasaZo.consumeImpressionTrigger(surveyId).name
    }
    // The saved name always comes from this enum, so valueOf finds a match.
    reporter.trigger = SurveyImpressionTrigger.valueOf(triggerName)

    // Saved across recreation, so SHOWN is recorded at most once per surveyId.
    var shownReported by rememberSaveable(surveyId) { mutableStateOf(false) }
    LaunchedEffect(surveyId) {
        if (!shownReported) {
            // Set before reporting, so a cancelled or restarted effect never reports twice.
            shownReported = true
            BrasaZo.trackSurveySeen(surveyId)
            BrasaZo.recordImpression(
                surveyId = surveyId,
                event = SurveyImpressionEvent.SHOWN,
                trigger = reporter.trigger,
            )
        }
    }
    return reporter
}

/** Reports how one presentation of a survey ends: a close (DISMISSED) or, after a submit, nothing. */
internal class ImpressionReporter(private val surveyId: String) {
    lateinit var trigger: SurveyImpressionTrigger
    private var ended = false

    /** Reports DISMISSED, unless this presentation already ended. */
    fun surveyClosed() {
        if (ended) return
        ended = true
        BrasaZo.recordImpression(surveyId, SurveyImpressionEvent.DISMISSED, trigger)
    }

    /** Marks a submit, after which a close reports nothing. */
    fun markInteracted() {
        ended = true
    }
}
