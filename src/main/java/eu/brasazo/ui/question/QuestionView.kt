/*
 * Renders survey questions. QuestionView picks the composable for a question's type and passes it
 * the current answer, a change callback and whether to show the required error. QuestionContainer
 * stacks a title, an optional description and the input in a themed column, and
 * RequiredErrorMessage draws an error line.
 */
package eu.brasazo.ui.question

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import eu.brasazo.core.model.QuestionTemplate
import eu.brasazo.core.model.SurveyAnswer
import eu.brasazo.core.model.SymbolRatingTemplate
import eu.brasazo.core.model.TextSurveyTemplate
import eu.brasazo.core.model.UnknownQuestionTemplate
import eu.brasazo.theme.LocalBrasaZoTheme

/** Renders [question] with the composable of its kind; an unknown question renders nothing. */
@Composable
fun QuestionView(
    question: QuestionTemplate,
    answer: SurveyAnswer?,
    onAnswerChange: (SurveyAnswer?) -> Unit,
    showValidationError: Boolean,
) {
    // Unknown questions render nothing and never call onAnswerChange, so they add nothing to the
    // response.
    when (question) {
        is SymbolRatingTemplate -> SymbolRatingQuestion(question, answer, onAnswerChange, showValidationError)
        is TextSurveyTemplate -> TextFeedbackQuestion(question, answer, onAnswerChange, showValidationError)
        is UnknownQuestionTemplate -> Unit
    }
}

/** A question's title (marked with * when required), its description and its input. */
@Composable
fun QuestionContainer(
    title: String,
    description: String?,
    isRequired: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val theme = LocalBrasaZoTheme.current
    Column(modifier = modifier.padding(vertical = 8.dp)) {
        // A required question gets " *" appended to its title, so "Rate us" becomes "Rate us *".
        Text(text = if (isRequired) "$title *" else title, color = theme.body.color, style = theme.body.textStyle)
        description?.let {
            Text(text = it, color = theme.subtitle.color, style = theme.subtitle.textStyle)
        }
        content()
    }
}

/**
 * Uses the Material error colour and small label style, not LocalBrasaZoTheme.
 */
@Composable
fun RequiredErrorMessage(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(top = 8.dp),
    )
}
