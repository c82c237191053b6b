/*
 * Shows one survey as a modal bottom sheet, with a main question, an optional free-text follow-up
 * and a submit button. Every way out (header close, successful submit, swipe or outside tap) first
 * reports to the impression reporter and then calls onDismiss. The two button paths hide the sheet
 * with an animation before calling onDismiss, while the sheet's own dismissal calls it at once.
 * SheetContent keeps the answers in one saveable SurveyResponse that is replaced through
 * withAnswer. Submitting hands the current response to BrasaZo.submitSurveyResponse on the library
 * scope, or only switches on the validation error when the main question is unanswered.
 */
package eu.brasazo.ui.container

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import eu.brasazo.R
import eu.brasazo.BrasaZo
import eu.brasazo.core.model.SheetTemplate
import eu.brasazo.core.model.SurveyAnswer
import eu.brasazo.core.model.SurveyResponse
import eu.brasazo.core.model.SurveyTemplate
import eu.brasazo.core.model.TextSurveyTemplate
import eu.brasazo.internal.WhiskrLog
import eu.brasazo.theme.LocalBrasaZoTheme
import eu.brasazo.theme.WhiskrButton
import eu.brasazo.theme.WhiskrButtonKind
import eu.brasazo.ui.WhiskrIcons
import eu.brasazo.ui.question.QuestionView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The modal-sheet presentation of a [SheetTemplate].
 *
 * @param template The template to render.
 * @param onDismiss Called once the presentation ends, whether it was closed,
 *   dismissed or submitted.
 */
@Composable
fun SheetContainer(
    template: SheetTemplate,
    onDismiss: () -> Unit,
) {

    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-height
    // resting state to hide through.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This scope belongs to this composition and lets click callbacks run the suspending
    // sheetState.hide() animation.
    val animationScope = rememberCoroutineScope()
    val theme = LocalBrasaZoTheme.current

    /** Reports impressions, closes and interactions for this survey. */
    val impressions = rememberImpressionReporter(
        surveyId = template.id
    )

    // This callback is used only when the sheet itself asks to be dismissed, so it is already
    // leaving and onDismiss is called without the hide animation; remember keeps the lambda stable
    // across recompositions.
    val onDismissRequest = remember(impressions, onDismiss) {
        {
            impressions.surveyClosed()
            onDismiss()
        }
    }

    ModalBottomSheet(
        // Swipe-down or outside-tap dismissal counts as closing the survey.
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        containerColor = theme.sheetBackground,
        /** Insets are applied to the content via navigationBarsPadding/imePadding instead. */
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        // The header close button reports a close, then lets animateDismiss hide the sheet before
        // onDismiss runs.
        val onClose = remember(impressions, animationScope, sheetState, onDismiss) {
            {
                impressions.surveyClosed()
                animateDismiss(animationScope, sheetState, onDismiss)
            }
        }

        // A successful submit is reported as an interaction rather than a close, but it leaves
        // through the same animated path.
        val onSubmitted = remember(impressions, animationScope, sheetState, onDismiss) {
            {
                impressions.markInteracted()
                animateDismiss(animationScope, sheetState, onDismiss)
            }
        }

        // These padding modifiers keep the content above the navigation bar and keyboard, because
        // the sheet's own window insets are zeroed.
        SheetContent(
            template = template,
            onClose = onClose,
            onSubmitted = onSubmitted,
            modifier = Modifier
                .navigationBarsPadding()
                .imePadding(),
        )
    }
}

/** Header, survey question, optional follow-up question and submit button of a sheet survey. */
@Composable
internal fun SheetContent(
    template: SheetTemplate,
    onClose: () -> Unit,
    onSubmitted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    /** Answers collected so far, keyed by question id; survives configuration changes. */
    val responseState = rememberSaveable(stateSaver = SurveyResponseSaver) {
        // Answers start empty; SurveyResponseSaver lets them survive activity recreation together
        // with the submit-attempt flag below.
        mutableStateOf(SurveyResponse())
    }
    /** Set when submit is pressed before the main question is answered; enables the validation error. */
    val submitAttemptedState = rememberSaveable { mutableStateOf(false) }

    // Only the main question gates submission, so the follow-up answer is optional; the value is
    // recomputed on each recomposition from the current results.
    val canSubmit = responseState.value.results.containsKey(template.survey.id)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(bottom = 16.dp),
    ) {
        SurveyHeader(title = template.title, description = template.description, onClose = onClose)

        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

        val survey = template.survey
        // This is null while the main question is unanswered or after its answer has been cleared.
        val answer = responseState.value.results[survey.id]
        val onAnswer = remember(responseState, template) {
            {
                // Passing null removes the entry through withAnswer, which turns canSubmit back to
                // false.
                newAnswer: SurveyAnswer? -> responseState.value = responseState.value.withAnswer(
                    questionId = template.survey.id,
                    answer = newAnswer,
                )
            }
        }
        QuestionView(
            question = survey,
            answer = answer,
            onAnswerChange = onAnswer,
            showValidationError = submitAttemptedState.value && !canSubmit,
        )

        template.followUpQuestion?.let { followUp ->

            /** The follow-up is only shown once an answer has been recorded. */
            if (responseState.value.results.isNotEmpty()) {
                // The follow-up's key comes from the sheet's id, so a template "abc" stores its
                // follow-up answer under "abc-followUp" in the same results map as the main
                // answer.
                val followUpTemplate = TextSurveyTemplate(
                    id = "${template.id}-followUp",
                    question = followUp,
                )
                val followUpAnswer = responseState.value.results[followUpTemplate.id]
                val onFollowUpChange = remember(responseState, followUpTemplate) {
                    {
                        newAnswer: SurveyAnswer? -> responseState.value = responseState.value.withAnswer(
                            questionId = followUpTemplate.id,
                            answer = newAnswer,
                        )
                    }
                }
                QuestionView(
                    question = followUpTemplate,
                    answer = followUpAnswer,
                    onAnswerChange = onFollowUpChange,
                    showValidationError = false,
                )
            }
        }

        val submitLabel = stringResource(R.string.brasazo_submit)
        // canSubmit is a remember key, so the callback is rebuilt with the current value each time
        // the main answer appears or disappears.
        val onSubmit = remember(canSubmit, responseState, template, onSubmitted, submitAttemptedState) {
            {
                submit(
                    canSubmit = canSubmit,
                    onSubmitted = onSubmitted,
                    responseState = responseState,
                    template = template,
                    submitAttemptedState = submitAttemptedState,
                )
            }
        }

        // The button is never disabled; an early tap goes through submit and only raises the
        // validation flag.
        WhiskrButton(
            text = submitLabel,
            onClick = onSubmit,
            kind = WhiskrButtonKind.Primary,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Title, description and close button of a survey; shared by every container. */
@Composable
internal fun SurveyHeader(title: String?, description: String?, onClose: () -> Unit) {
    // Title and subtitle take their colour and text style from the current BrasaZo theme.
    val theme = LocalBrasaZoTheme.current
    Row(verticalAlignment = Alignment.Top) {
        // With weight 1f the text column fills the remaining width, which keeps the close button
        // at the trailing edge; a null title or description is simply left out.
        Column(modifier = Modifier.weight(1f)) {
            title?.let {
                Text(text = it, color = theme.title.color, style = theme.title.textStyle)
            }

            description?.let {
                Text(text = it, color = theme.subtitle.color, style = theme.subtitle.textStyle)
            }
        }

        IconButton(onClick = onClose) {
            Icon(
                imageVector = WhiskrIcons.close,
                contentDescription = stringResource(R.string.brasazo_close),
                tint = theme.body.color,
            )
        }
    }
}

/** Returns a copy with [answer] stored under [questionId], or with that entry removed when [answer] is null. */
internal fun SurveyResponse.withAnswer(questionId: String, answer: SurveyAnswer?): SurveyResponse =
    copy(
        results = if (answer == null) results - questionId else results + (questionId to answer),
    )

/**
 * Hides the sheet with an animation and calls onDismiss once hiding is over.
 */
private fun animateDismiss(
    animationScope: CoroutineScope,
    sheetState: SheetState,
    onDismiss: () -> Unit,
) {
    // invokeOnCompletion also fires when the hide job is cancelled, for example if animationScope
    // ends with the composition, so onDismiss still runs once the job ends.
    animationScope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
}

/**
 * Sends the collected response when the main question is answered; otherwise it only records that
 * a submit was tried.
 */
internal fun submit(
    canSubmit: Boolean,
    onSubmitted: () -> Unit,
    responseState: MutableState<SurveyResponse>,
    template: SurveyTemplate,
    submitAttemptedState: MutableState<Boolean>
) {
    if (canSubmit) {
        WhiskrLog.i("UI", "User submitted survey ${template.id}.")
        // The response is read here, before launching, so the coroutine sends the answers as they
        // stood at the tap even if the state changes later.
        val submitted = responseState.value
        // The submission runs on BrasaZo.scope rather than animationScope, so dismissing the sheet
        // does not cancel it through this composable.
        BrasaZo.scope.launch {
            BrasaZo.submitSurveyResponse(template.id,  submitted)
        }

        // onSubmitted starts dismissal right away, without waiting for the submission to finish.
        onSubmitted()
    } else {
        // The flag stays set, so the validation error shows for as long as canSubmit is false and
        // disappears once the main question is answered.
        submitAttemptedState.value = true
    }
}
