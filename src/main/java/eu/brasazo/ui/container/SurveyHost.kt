/*
 * SurveyHost collects the templates sent by BrasaZo.show, keeps the current one in saved state and
 * shows it in the container of its type. Each container's onDismiss clears that state, which
 * removes the container. FullScreenFormContainer puts every question in a scrolling full-screen
 * dialog and submits only once the required questions are answered. rememberSurveyEnds wraps the
 * close and submit actions with impression reporting before calling onDismiss.
 */
package eu.brasazo.ui.container

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import eu.brasazo.BrasaZo
import eu.brasazo.R
import eu.brasazo.core.model.BannerTemplate
import eu.brasazo.core.model.FullScreenFormTemplate
import eu.brasazo.core.model.SheetTemplate
import eu.brasazo.core.model.SurveyResponse
import eu.brasazo.core.model.SurveyTemplate
import eu.brasazo.theme.LocalBrasaZoTheme
import eu.brasazo.theme.WhiskrButton
import eu.brasazo.theme.WhiskrButtonKind
import eu.brasazo.ui.question.QuestionView

/**
 * Shows each survey asked for with [BrasaZo.show] in the container of its kind, until that
 * container ends it; the survey shown is kept across recreation.
 */
@Composable
fun SurveyHost() {
    // Saved through SurveyTemplateSaver, so a survey still on screen is shown again after
    // recreation; the flow does not deliver a received template a second time.
    var template by rememberSaveable(stateSaver = SurveyTemplateSaver) { mutableStateOf<SurveyTemplate?>(null) }
    // Collects for as long as the host is composed; a template that arrives while another is shown
    // replaces it at once.
    LaunchedEffect(Unit) {
        BrasaZo.shownTemplates.collect { template = it }
    }
    // Remembered so the lambda stays the same across recompositions; rememberSurveyEnds keys its
    // remember on it and would otherwise rebuild its callbacks each time.
    val onDismiss = remember { { template = null } }
    // Keyed by id, so a new survey starts with its own answers.
    key(template?.id) {
        // Copied into a val because a delegated var cannot be smart cast by the when.
        when (val current = template) {
            is SheetTemplate -> SheetContainer(current, onDismiss)
            is BannerTemplate -> BannerContainer(current, onDismiss)
            is FullScreenFormTemplate -> FullScreenFormContainer(current, onDismiss)
            null -> Unit
        }
    }
}

/**
 * The full-screen presentation of a [FullScreenFormTemplate]: every question, sent together once
 * each required one is answered.
 */
@Composable
fun FullScreenFormContainer(
    template: FullScreenFormTemplate,
    onDismiss: () -> Unit,
) {
    val (onClose, onSubmitted) = rememberSurveyEnds(template.id, onDismiss)
    val responseState = rememberSaveable(stateSaver = SurveyResponseSaver) {
        mutableStateOf(SurveyResponse())
    }
    val submitAttemptedState = rememberSaveable { mutableStateOf(false) }
    val results = responseState.value.results
    // True when every required question has a result; optional ones never block, and a form with
    // no questions passes. With q1 optional and q2 required, results holding only q1 give false,
    // and results holding both give true.
    val canSubmit = template.surveys.all { !it.isRequired || it.id in results }

    // usePlatformDefaultWidth = false lets the dialog fill the screen width, and a dismiss request
    // goes through onClose, so it is reported as a close.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(color = LocalBrasaZoTheme.current.sheetBackground, modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(24.dp)) {
                SurveyHeader(title = template.title, description = template.description, onClose = onClose)
                for (question in template.surveys) {
                    // The error shows only after a submit attempt, and only under required
                    // questions that still have no result.
                    QuestionView(
                        question = question,
                        answer = results[question.id],
                        onAnswerChange = { responseState.value = responseState.value.withAnswer(question.id, it) },
                        showValidationError = submitAttemptedState.value && question.isRequired && question.id !in results,
                    )
                }
                // canSubmit is read in this composition; answering recomposes the form, so the
                // click sees the current value.
                WhiskrButton(
                    text = stringResource(R.string.brasazo_submit),
                    onClick = { submit(canSubmit, onSubmitted, responseState, template, submitAttemptedState) },
                    kind = WhiskrButtonKind.Primary,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * The close and submit callbacks of a presentation that ends at once: a close reports DISMISSED,
 * a submit an interaction, as in the sheet; both then call [onDismiss].
 */
@Composable
internal fun rememberSurveyEnds(surveyId: String, onDismiss: () -> Unit): Pair<() -> Unit, () -> Unit> {
    val impressions = rememberImpressionReporter(surveyId = surveyId)
    return remember(impressions, onDismiss) {
        Pair(
            { impressions.surveyClosed(); onDismiss() },
            { impressions.markInteracted(); onDismiss() },
        )
    }
}
