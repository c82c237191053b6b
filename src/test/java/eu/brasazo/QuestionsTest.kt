/*
 * Drives the two question composables under Robolectric, with the answer held in Compose state so
 * that assigning it, from the test or from the callback, recomposes the question.
 */
package eu.brasazo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import eu.brasazo.core.model.SurveyAnswer
import eu.brasazo.core.model.SymbolRatingTemplate
import eu.brasazo.core.model.TextSurveyTemplate
import eu.brasazo.ui.question.SymbolRatingQuestion
import eu.brasazo.ui.question.TextFeedbackQuestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionsTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Delegated to mutableStateOf so the composition observes changes made outside setContent.
     */
    private var answer by mutableStateOf<SurveyAnswer?>(null)

    @Test
    fun starRating() {
        rule.setContent { SymbolRatingQuestion(SymbolRatingTemplate("q1", "Rate us"), answer, { answer = it }, showError = true) }
        // Clicking the third star reports SymbolRating(3), selects that star and leaves the fourth
        // unselected; with showError true, the error text shows.
        rule.onNodeWithContentDescription("3 star").performClick()
        assertEquals(SurveyAnswer.SymbolRating(3), answer)
        rule.onNodeWithContentDescription("3 star").assertIsSelected()
        rule.onNodeWithContentDescription("4 star").assertIsNotSelected()
        rule.onNodeWithText("Please choose a rating from 1 to 5.").assertExists()
    }

    @Test
    fun textFeedback() {
        answer = SurveyAnswer.Text("12345678")
        rule.setContent { TextFeedbackQuestion(TextSurveyTemplate("q2", "Why?", characterLimit = 10), answer, { answer = it }, showError = false) }
        // With a limit of 10, no counter appears at 8 characters, but "9/10" shows at 9.
        rule.onNodeWithText("8/10").assertDoesNotExist()
        answer = SurveyAnswer.Text("123456789")
        rule.onNodeWithText("9/10").assertExists()
        // The 12 characters this makes are cut to the limit of 10, leaving "abc1234567".
        rule.onNodeWithContentDescription("Your feedback").performTextInput("abc") // typed before the 9 characters
        assertEquals(SurveyAnswer.Text("abc1234567"), answer)
        // Text made only of spaces clears the answer to null.
        rule.onNodeWithContentDescription("Your feedback").performTextReplacement("   ")
        assertNull(answer)
    }
}
