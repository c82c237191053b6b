/*
 * Runs the containers and SurveyHost under Robolectric against a local backend and checks, in
 * order, each request the UI sends, given as a path followed by its JSON body. BrasaZo is pointed
 * at the backend's url before each test, and the backend is closed after it. The onDismiss
 * callbacks set dismissed, and a null from backend.next(1) checks that no further request arrived.
 */
package eu.brasazo

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import eu.brasazo.core.model.BannerTemplate
import eu.brasazo.core.model.FullScreenFormTemplate
import eu.brasazo.core.model.SheetTemplate
import eu.brasazo.core.model.SurveyImpressionTrigger
import eu.brasazo.core.model.SurveyResponse
import eu.brasazo.core.model.SymbolRatingTemplate
import eu.brasazo.core.model.TextSurveyTemplate
import eu.brasazo.ui.container.BannerContainer
import eu.brasazo.ui.container.SheetContainer
import eu.brasazo.ui.container.SurveyHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The sheet, banner and form containers and the host, each against a local backend. */
@RunWith(RobolectricTestRunner::class)
class SurveyContainersTest {
    @get:Rule
    val rule = createComposeRule()
    private val backend = TestBackend()
    private var dismissed = false

    /**
     * BrasaZo is a singleton, so every test points it at its own backend again.
     */
    @Before
    fun configure() = BrasaZo.configure(RuntimeEnvironment.getApplication(), backend.url)

    @After
    fun stop() = backend.close()

    private fun showSheet() {
        val template = SheetTemplate("s1", "Hi", survey = SymbolRatingTemplate("q1", "Rate us", isRequired = true), followUpQuestion = "Why?")
        rule.setContent { SheetContainer(template) { dismissed = true } }
        // The container is composed directly rather than through BrasaZo.show, so its "shown"
        // impression carries the manual trigger.
        assertEquals("""/surveys/s1/impressions {"event":"shown","trigger":"manual"}""", backend.next())
    }

    @Test
    fun sheetSendsBothAnswersOnceTheRatingIsGiven() {
        showSheet()
        // Showing the sheet also adds its id to the "seen" set in the "brasazo" preferences.
        val seen = RuntimeEnvironment.getApplication().getSharedPreferences("brasazo", 0).getStringSet("seen", null)
        assertEquals(setOf("s1"), seen)
        // Submitting without the required rating shows the error and sends nothing, and the
        // follow-up question stays hidden until a rating is given.
        rule.onNodeWithText("Submit").performClick()
        rule.onNodeWithText("Please choose a rating from 1 to 5.").assertExists()
        rule.onNodeWithText("Why?").assertDoesNotExist()
        rule.onNodeWithContentDescription("4 star").performClick()
        rule.onNodeWithContentDescription("Your feedback").performTextInput("Great")
        rule.onNodeWithText("Submit").performClick()
        rule.waitUntil(5_000) { dismissed }
        // The follow-up text is sent under the key "s1-followUp", next to the rating.
        assertEquals(
            """/surveys/s1/responses {"results":{"q1":{"type":"symbol_rating","score":4},"s1-followUp":{"type":"text","feedback":"Great"}}}""",
            backend.next(),
        )
        // No second SHOWN and, after a submit, no DISMISSED.
        assertNull(backend.next(1))
    }

    @Test
    fun sheetCloseReportsDismissed() {
        showSheet()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.waitUntil(5_000) { dismissed }
        assertEquals("""/surveys/s1/impressions {"event":"dismissed","trigger":"manual"}""", backend.next())
    }

    @Test
    fun bannerShortDragReturnsAndSubmitSends() {
        showBanner()
        val title = rule.onNodeWithText("Quick one")
        val top = title.getUnclippedBoundsInRoot().top
        // A 60 px swipe stays under the dismiss threshold, so on release the card animates back to
        // where its title started.
        title.performTouchInput { swipeDown(centerY, centerY + 60f) }
        rule.waitForIdle()
        assertEquals(top, title.getUnclippedBoundsInRoot().top)
        assertFalse(dismissed)
        rule.onNodeWithContentDescription("2 star").performClick()
        rule.onNodeWithText("Submit").performClick()
        // The banner's submit ends it within the click itself, so no wait is needed here.
        assertTrue(dismissed)
        assertEquals("""/surveys/b1/responses {"results":{"q1":{"type":"symbol_rating","score":2}}}""", backend.next())
    }

    @Test
    fun bannerLongDragDismisses() {
        showBanner()
        // A 400 px swipe passes the threshold, so the release closes the banner and reports it
        // dismissed.
        rule.onNodeWithText("Quick one").performTouchInput { swipeDown(centerY, centerY + 400f) }
        rule.waitForIdle()
        assertTrue(dismissed)
        assertEquals("""/surveys/b1/impressions {"event":"dismissed","trigger":"manual"}""", backend.next())
    }

    @Test
    fun failedCallIsLoggedNotThrown() {
        // Points BrasaZo at an address the post cannot reach, so the call fails.
        BrasaZo.configure(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1")
        runBlocking { BrasaZo.submitSurveyResponse("s1", SurveyResponse()) }
        // submitSurveyResponse has returned without throwing; single() also requires exactly one
        // line logged under the prefixed tag.
        assertTrue(ShadowLog.getLogsForTag("BrasaZo/HTTP").single().msg.startsWith("POST surveys/s1/responses failed"))
    }

    private fun showBanner() {
        val template = BannerTemplate("b1", "Quick one", survey = SymbolRatingTemplate("q1", "Rate us"))
        rule.setContent { BannerContainer(template) { dismissed = true } }
        assertEquals("""/surveys/b1/impressions {"event":"shown","trigger":"manual"}""", backend.next())
    }

    @Test
    fun hostSheetOutlivesRecreation() {
        // StateRestorationTester saves and restores the composition's state, as on recreation.
        val restoration = StateRestorationTester(rule)
        restoration.setContent { SurveyHost() }
        BrasaZo.show(SheetTemplate("s2", "Hello", survey = SymbolRatingTemplate("q1", "Rate us")), SurveyImpressionTrigger.ELIGIBILITY)
        rule.onNodeWithText("Hello").assertExists()
        restoration.emulateSavedInstanceStateRestore()
        rule.onNodeWithText("Hello").assertExists()
        // The eligibility trigger given to show is reported once, and the restored sheet sends no
        // second "shown" impression.
        assertEquals("""/surveys/s2/impressions {"event":"shown","trigger":"eligibility"}""", backend.next())
        assertNull(backend.next(1))
    }

    @Test
    fun hostFormSendsEveryAnswerOnceTheRequiredOneIsGiven() {
        rule.setContent { SurveyHost() }
        val questions = listOf(TextSurveyTemplate("q1", "Why?"), SymbolRatingTemplate("q2", "Rate us", isRequired = true))
        // Only the optional text is answered first, so the submit shows the rating error; after
        // the five-star rating, the submit sends both answers and the form goes away.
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
