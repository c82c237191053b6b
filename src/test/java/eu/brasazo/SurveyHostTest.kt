package eu.brasazo

import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import eu.brasazo.core.model.FullScreenFormTemplate
import eu.brasazo.core.model.SheetTemplate
import eu.brasazo.core.model.SurveyImpressionTrigger
import eu.brasazo.core.model.SymbolRatingTemplate
import eu.brasazo.core.model.TextSurveyTemplate
import eu.brasazo.ui.container.SurveyHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SurveyHostTest {
    @get:Rule
    val rule = createComposeRule()
    private val backend = TestBackend()

    @After
    fun stop() = backend.close()

    @Test
    fun sheetShowsAndOutlivesRecreation() {
        BrasaZo.configure(RuntimeEnvironment.getApplication(), backend.url)
        val restoration = StateRestorationTester(rule)
        restoration.setContent { SurveyHost() }
        BrasaZo.show(SheetTemplate("s2", "Hello", survey = SymbolRatingTemplate("q1", "Rate us")), SurveyImpressionTrigger.ELIGIBILITY)
        rule.onNodeWithText("Hello").assertExists()
        restoration.emulateSavedInstanceStateRestore()
        rule.onNodeWithText("Hello").assertExists()
        assertEquals("""/surveys/s2/impressions {"event":"shown","trigger":"eligibility"}""", backend.next())
        assertNull(backend.next(1))
    }

    @Test
    fun formSendsEveryAnswerOnceTheRequiredOneIsGiven() {
        BrasaZo.configure(RuntimeEnvironment.getApplication(), backend.url)
        rule.setContent { SurveyHost() }
        val questions = listOf(TextSurveyTemplate("q1", "Why?"), SymbolRatingTemplate("q2", "Rate us", isRequired = true))
        BrasaZo.show(FullScreenFormTemplate("f1", "Form", surveys = questions), SurveyImpressionTrigger.MANUAL)
        rule.onNodeWithText("Form").assertExists()
        assertEquals("""/surveys/f1/impressions {"event":"shown","trigger":"manual"}""", backend.next())
        rule.onNodeWithContentDescription("Your feedback").performTextInput("Slow")
        rule.onNodeWithText("Submit").performClick()
        rule.onNodeWithText("Please choose a rating from 1 to 5.").assertExists()
        rule.onNodeWithContentDescription("5 star").performClick()
        rule.onNodeWithText("Submit").performClick()
        rule.onNodeWithText("Form").assertDoesNotExist()
        assertEquals(
            """/surveys/f1/responses {"results":{"q1":{"type":"text","feedback":"Slow"},"q2":{"type":"symbol_rating","score":5}}}""",
            backend.next(),
        )
    }
}
