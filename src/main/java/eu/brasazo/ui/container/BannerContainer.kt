/*
 * Renders a banner survey as a card that follows vertical drags and decides, when a drag is
 * released, whether to close it or let it settle back. Each drag delta snaps one shared Animatable
 * offset, which the offset modifier reads during layout, and onDragStopped compares its absolute
 * value with the threshold in pixels. The answer and the submit-attempted flag are saved state,
 * while canSubmit is derived again from the answer on each recomposition and drives both the
 * validation error and the submit action.
 */
package eu.brasazo.ui.container

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import eu.brasazo.R
import eu.brasazo.core.model.BannerTemplate
import eu.brasazo.core.model.SurveyResponse
import eu.brasazo.theme.LocalBrasaZoTheme
import eu.brasazo.theme.WhiskrButton
import eu.brasazo.theme.WhiskrButtonKind
import eu.brasazo.ui.question.QuestionView
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** How far a drag must move the banner, up or down, for its release to close it. */
private val DismissThreshold = 96.dp

/**
 * The banner presentation of a [BannerTemplate]: the survey's header, question and submit button
 * on a card that follows a vertical drag; released past [DismissThreshold] it closes, otherwise
 * it settles back.
 *
 * @param onDismiss Called once the banner ends, whether it was closed, dragged away or submitted.
 */
@Composable
fun BannerContainer(
    template: BannerTemplate,
    onDismiss: () -> Unit,
) {
    val theme = LocalBrasaZoTheme.current
    val (onClose, onSubmitted) = rememberSurveyEnds(template.id, onDismiss)
    val animationScope = rememberCoroutineScope()
    // Remembered but not saved, so after recreation the card starts again at offset 0.
    val dragOffsetY = remember { Animatable(0f) }
    // For example, at a density of 2.0, 96dp is 192px: releasing at -200px closes the banner,
    // while releasing at 150px settles it back.
    val threshold = with(LocalDensity.current) { DismissThreshold.toPx() }

    val responseState = rememberSaveable(stateSaver = SurveyResponseSaver) {
        mutableStateOf(SurveyResponse())
    }
    // Saved so that an error shown after a failed submit is still shown after a configuration
    // change.
    val submitAttemptedState = rememberSaveable { mutableStateOf(false) }
    // True only when the response holds an entry keyed by the survey's id; an answer change writes
    // new state, which recomposes and recomputes this value.
    val canSubmit = responseState.value.results.containsKey(template.survey.id)

    Surface(
        color = theme.sheetBackground,
        shadowElevation = 6.dp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .offset { IntOffset(0, dragOffsetY.value.roundToInt()) }
            .draggable(
                orientation = Orientation.Vertical,
                state = rememberDraggableState { delta ->
                    animationScope.launch { snapDragOffset(dragOffsetY, dragOffsetY.value + delta) }
                },
                onDragStopped = {
                    if (abs(dragOffsetY.value) > threshold) onClose() else resetDragOffset(dragOffsetY)
                },
            ),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            SurveyHeader(title = template.title, description = template.description, onClose = onClose)
            // The error appears only after a submit was tried while the question is still
            // unanswered.
            QuestionView(
                question = template.survey,
                answer = responseState.value.results[template.survey.id],
                onAnswerChange = { responseState.value = responseState.value.withAnswer(template.survey.id, it) },
                showValidationError = submitAttemptedState.value && !canSubmit,
            )
            WhiskrButton(
                text = stringResource(R.string.brasazo_submit),
                onClick = bannerSubmitAction(canSubmit, onSubmitted, responseState, template, submitAttemptedState),
                kind = WhiskrButtonKind.Primary,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** Sends the response and ends the banner, or turns the required error on; as the sheet's submit. */
private fun submitBannerContent(
    canSubmit: Boolean,
    onSubmitted: () -> Unit,
    response: MutableState<SurveyResponse>,
    template: BannerTemplate,
    submitAttempted: MutableState<Boolean>,
) = submit(canSubmit, onSubmitted, response, template, submitAttempted)

/**
 * The lambda captures canSubmit and onSubmitted from the composition that built it, so each
 * recomposition hands the button a fresh one.
 */
private fun bannerSubmitAction(
    canSubmit: Boolean,
    onSubmitted: () -> Unit,
    response: MutableState<SurveyResponse>,
    template: BannerTemplate,
    submitAttempted: MutableState<Boolean>,
): () -> Unit = {
    submitBannerContent(canSubmit, onSubmitted, response, template, submitAttempted)
}

private suspend fun snapDragOffset(
    dragOffsetY: Animatable<Float, AnimationVector1D>,
    target: Float,
) {
    // snapTo moves without animating and cancels a running animateTo, so a drag begun during a
    // settle takes over at once.
    dragOffsetY.snapTo(target)
}

private suspend fun resetDragOffset(dragOffsetY: Animatable<Float, AnimationVector1D>) {
    // Animates with Animatable's default spec; a drag in the meantime cancels it through snapTo.
    dragOffsetY.animateTo(0f)
}
