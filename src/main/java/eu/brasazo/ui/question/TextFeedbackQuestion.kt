/*
 * Renders a free-text survey question inside QuestionContainer, with a multi-line field bound to
 * the current answer. Each edit is clipped to the template's character limit and reported through
 * onAnswer. The field shows only what comes back in answer, so the caller must pass the new answer
 * back for the text to change. Below the field, a row holds a required-text error when showError
 * is set and a character counter that depends on focus and length.
 */
package eu.brasazo.ui.question

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import eu.brasazo.R
import eu.brasazo.core.model.SurveyAnswer
import eu.brasazo.core.model.TextSurveyTemplate

@Composable
fun TextFeedbackQuestion(
    template: TextSurveyTemplate,
    answer: SurveyAnswer?,
    onAnswer: (SurveyAnswer?) -> Unit,
    showError: Boolean,
    modifier: Modifier = Modifier,
) {
    // A null answer or one that is not SurveyAnswer.Text shows as an empty field.
    val feedback = (answer as? SurveyAnswer.Text)?.feedback.orEmpty()
    val limit = template.characterLimit

    // The same remembered source is given to the text field, so isFocused follows that field's
    // focus across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Resolved here because the semantics block below cannot call stringResource.
    val textFieldLabel = stringResource(R.string.brasazo_a11y_text_field)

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
            // With a limit of 5, typing "abcdefg" reports "abcde". Blank or whitespace-only input
            // reports null, so the field then shows empty.
            OutlinedTextField(
                value = feedback,
                onValueChange = { new ->
                    val clipped = new.take(limit)
                    onAnswer(
                        if (clipped.isBlank()) null else SurveyAnswer.Text(clipped),
                    )
                },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .semantics { contentDescription = textFieldLabel },
                maxLines = 6,
                minLines = 3,
                interactionSource = interactionSource,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                if (showError) {
                    RequiredErrorMessage(
                        text = stringResource(R.string.brasazo_required_text),
                    )
                }
                // The counter shows while focused or once 80% of the limit is used
                if (isFocused || feedback.length > limit * 8 / 10) {
                    // The weighted spacer pushes the counter to the end of the row, after any
                    // error message.
                    Spacer(Modifier.weight(1f))
                    val countText = stringResource(
                        R.string.brasazo_char_count,
                        feedback.length,
                        limit,
                    )
                    Text(
                        text = countText,
                        style = MaterialTheme.typography.labelSmall,
                        color =
                            if (feedback.length > limit * 9 / 10) {
                                MaterialTheme.colorScheme.error
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }
        }
    }
}
