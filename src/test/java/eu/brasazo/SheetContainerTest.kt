package eu.brasazo

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import eu.brasazo.core.model.SheetTemplate
import eu.brasazo.core.model.SymbolRatingTemplate
import eu.brasazo.ui.container.SheetContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SheetContainerTest {
    @get:Rule
    val rule = createComposeRule()
    private val backend = TestBackend()
    private var dismissed = false

    @After
    fun stop() = backend.close()

    private fun show() {
        BrasaZo.configure(RuntimeEnvironment.getApplication(), backend.url)
        val template = SheetTemplate("s1", "Hi", survey = SymbolRatingTemplate("q1", "Rate us", isRequired = true), followUpQuestion = "Why?")
        rule.setContent { SheetContainer(template) { dismissed = true } }
        assertEquals("""/surveys/s1/impressions {"event":"shown","trigger":"manual"}""", backend.next())
    }

    @Test
    fun submitSendsBothAnswersOnceTheRatingIsGiven() {
        show()
        val seen = RuntimeEnvironment.getApplication().getSharedPreferences("brasazo", 0).getStringSet("seen", null)
        assertEquals(setOf("s1"), seen)
        rule.onNodeWithText("Submit").performClick()
        rule.onNodeWithText("Please choose a rating from 1 to 5.").assertExists()
        rule.onNodeWithText("Why?").assertDoesNotExist()
        rule.onNodeWithContentDescription("4 star").performClick()
        rule.onNodeWithContentDescription("Your feedback").performTextInput("Great")
        rule.onNodeWithText("Submit").performClick()
        rule.waitUntil(5_000) { dismissed }
        assertEquals(
            """/surveys/s1/responses {"results":{"q1":{"type":"symbol_rating","score":4},"s1-followUp":{"type":"text","feedback":"Great"}}}""",
            backend.next(),
        )
        // No second SHOWN and, after a submit, no DISMISSED.
        assertNull(backend.next(1))
    }

    @Test
    fun closeReportsDismissed() {
        show()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.waitUntil(5_000) { dismissed }
        assertEquals("""/surveys/s1/impressions {"event":"dismissed","trigger":"manual"}""", backend.next())
    }
}
