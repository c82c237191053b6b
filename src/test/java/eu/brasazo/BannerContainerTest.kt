package eu.brasazo

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import eu.brasazo.core.model.BannerTemplate
import eu.brasazo.core.model.SymbolRatingTemplate
import eu.brasazo.ui.container.BannerContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BannerContainerTest {
    @get:Rule
    val rule = createComposeRule()
    private val backend = TestBackend()
    private var dismissed = false

    @After
    fun stop() = backend.close()

    @Test
    fun shortDragReturnsAndSubmitSends() {
        show()
        val title = rule.onNodeWithText("Quick one")
        val top = title.getUnclippedBoundsInRoot().top
        title.performTouchInput { swipeDown(centerY, centerY + 60f) }
        rule.waitForIdle()
        assertEquals(top, title.getUnclippedBoundsInRoot().top)
        assertFalse(dismissed)
        rule.onNodeWithContentDescription("2 star").performClick()
        rule.onNodeWithText("Submit").performClick()
        assertTrue(dismissed)
        assertEquals("""/surveys/b1/responses {"results":{"q1":{"type":"symbol_rating","score":2}}}""", backend.next())
    }

    @Test
    fun longDragDismisses() {
        show()
        rule.onNodeWithText("Quick one").performTouchInput { swipeDown(centerY, centerY + 400f) }
        rule.waitForIdle()
        assertTrue(dismissed)
        assertEquals("""/surveys/b1/impressions {"event":"dismissed","trigger":"manual"}""", backend.next())
    }

    private fun show() {
        BrasaZo.configure(RuntimeEnvironment.getApplication(), backend.url)
        val template = BannerTemplate("b1", "Quick one", survey = SymbolRatingTemplate("q1", "Rate us"))
        rule.setContent { BannerContainer(template) { dismissed = true } }
        assertEquals("""/surveys/b1/impressions {"event":"shown","trigger":"manual"}""", backend.next())
    }
}
