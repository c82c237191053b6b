/*
 * Renders a symbol-rating survey question as a row of tappable stars inside the shared question
 * container, with a required-field error below when asked. The score is read from the incoming
 * answer on each recomposition, and a tap only reports a new answer through the callback. No local
 * state is kept, so the stars change only once the caller passes that answer back.
 */
package eu.brasazo.ui.question

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import eu.brasazo.R
import eu.brasazo.core.model.SurveyAnswer
import eu.brasazo.core.model.SymbolRatingTemplate
import eu.brasazo.ui.WhiskrIcons

/**
 * Sets both how many stars are drawn and the upper bound quoted in the required-field error.
 */
private const val STAR_COUNT = 5

/** [SymbolRatingTemplate] renderer — a 5-star rating row. */
@Composable
public fun SymbolRatingQuestion(
    template: SymbolRatingTemplate,
    answer: SurveyAnswer?,
    onAnswer: (SurveyAnswer) -> Unit,
    showError: Boolean,
    modifier: Modifier = Modifier,
) {
    // Falls back to 0, drawing every star empty, when there is no answer or the answer is of
    // another kind.
    val score = (answer as? SurveyAnswer.SymbolRating)?.score ?: 0
    val haptics = LocalHapticFeedback.current

    QuestionContainer(
        title = template.title,
        description = template.description,
        isRequired = template.isRequired,
        modifier = modifier,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (star in 1..STAR_COUNT) {
                    // Stars up to and including the score are filled; with score 3, stars 1–3 are
                    // filled and 4–5 outlined.
                    val filled = star <= score
                    // Tapping star n always sends score n, so tapping the current star resends the
                    // same score and gives no way back to 0; the filled state is exposed to
                    // accessibility services as selection.
                    IconButton(
                        onClick = {
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onAnswer(SurveyAnswer.SymbolRating(score = star))
                        },
                        modifier = Modifier.semantics { selected = filled },
                    ) {
                        // Filled and empty stars differ in both icon and tint.
                        Icon(
                            imageVector =
                                if (filled) WhiskrIcons.star else WhiskrIcons.starBorder,
                            contentDescription =
                                stringResource(R.string.brasazo_a11y_star, star),
                            modifier = Modifier.size(32.dp),
                            tint =
                                if (filled) StarYellow else MaterialTheme.colorScheme.outline,
                        )
                    }
                }
            }
            if (showError) {
                // Passes 1 and STAR_COUNT as the format arguments for the allowed range.
                RequiredErrorMessage(
                    stringResource(R.string.brasazo_required_symbol, 1, STAR_COUNT),
                )
            }
        }
    }
}

/** Fill colour for selected stars. */
private val StarYellow = Color(0xFFFFC107)
