/*
 * Checks the model without UI: which templates validated keeps, drops or rejects, how wireJson
 * reads and writes the wire format, and whether the two savers restore what they saved.
 */
package eu.brasazo

import androidx.compose.runtime.saveable.SaverScope
import eu.brasazo.core.eligibility.SurveyEligibilityResponse
import eu.brasazo.core.model.BannerTemplate
import eu.brasazo.core.model.FullScreenFormTemplate
import eu.brasazo.core.model.QuestionTemplate
import eu.brasazo.core.model.SheetTemplate
import eu.brasazo.core.model.SurveyAnswer
import eu.brasazo.core.model.SurveyImpressionEvent
import eu.brasazo.core.model.SurveyImpressionRequest
import eu.brasazo.core.model.SurveyImpressionTrigger
import eu.brasazo.core.model.SurveyResponse
import eu.brasazo.core.model.SymbolRatingTemplate
import eu.brasazo.core.model.TextSurveyTemplate
import eu.brasazo.core.model.UnknownQuestionTemplate
import eu.brasazo.core.model.validated
import eu.brasazo.core.serialization.wireJson
import eu.brasazo.ui.container.SurveyResponseSaver
import eu.brasazo.ui.container.SurveyTemplateSaver
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ModelTest {
    /**
     * Fixtures: a required rating, an optional text question, and two unknown questions that
     * differ only in being required.
     */
    private val rating = SymbolRatingTemplate("q1", "Rate us", isRequired = true)
    private val text = TextSurveyTemplate("q2", "Why?")
    private val unknownOptional = UnknownQuestionTemplate("q3")
    private val unknownRequired = UnknownQuestionTemplate("q4", isRequired = true)

    @Test
    fun validatedKeepsKnownQuestionsAndDropsOrRejectsUnknownOnes() {
        val sheet = SheetTemplate("s1", survey = rating)
        assertEquals(sheet, sheet.validated())
        // A sheet or banner whose single question is unknown validates to null.
        assertNull(sheet.copy(survey = unknownOptional).validated())
        assertNull(BannerTemplate("b1", survey = unknownOptional).validated())
        val form = FullScreenFormTemplate("f1", surveys = listOf(rating, unknownOptional, text))
        // A form drops an optional unknown question and keeps the rest in order; a required
        // unknown one, or nothing left, makes it null.
        assertEquals(form.copy(surveys = listOf(rating, text)), form.validated())
        assertNull(form.copy(surveys = listOf(rating, unknownRequired)).validated())
        assertNull(form.copy(surveys = listOf(unknownOptional)).validated())
    }

    @Test
    fun wireFormat() {
        // Nested templates are told apart by "type", and the instant is read from an ISO-8601
        // string into the eligibility response.
        val json = """{"shouldShow":true,"nextCheckAfter":"2026-12-01T10:00:00Z","survey":{"type":"sheet",
            "id":"s1","title":"Hi","survey":{"type":"symbol_rating","id":"q1","title":"Rate us","isRequired":true},
            "followUpQuestion":"Why?"}}"""
        assertEquals(
            SurveyEligibilityResponse(true, SheetTemplate("s1", "Hi", survey = rating, followUpQuestion = "Why?"), Instant.parse("2026-12-01T10:00:00Z")),
            wireJson.decodeFromString(SurveyEligibilityResponse.serializer(), json),
        )
        // An unknown "video" type decodes through the default deserializer, keeping id and
        // isRequired, and its extra "url" key is skipped.
        assertEquals(
            unknownRequired,
            wireJson.decodeFromString(QuestionTemplate.serializer(), """{"type":"video","id":"q4","isRequired":true,"url":"v"}"""),
        )
        // Enum values are written as their lowercase SerialName strings.
        assertEquals(
            """{"event":"dismissed","trigger":"eligibility"}""",
            wireJson.encodeToString(SurveyImpressionRequest.serializer(), SurveyImpressionRequest(SurveyImpressionEvent.DISMISSED, SurveyImpressionTrigger.ELIGIBILITY)),
        )
    }

    @Test
    fun savedStateRestoresEqual() {
        // This scope accepts every value, so only the save-and-restore round trip is checked, not
        // whether a Bundle could hold the saved value.
        val scope = SaverScope { true }
        // Each of the three template kinds must restore equal to itself, as must a response
        // holding both answer kinds.
        for (template in listOf(SheetTemplate("s1", survey = rating), BannerTemplate("b1", survey = text), FullScreenFormTemplate("f1", surveys = listOf(rating, text)))) {
            assertEquals(template, SurveyTemplateSaver.restore(with(SurveyTemplateSaver) { scope.save(template) }!!))
        }
        val response = SurveyResponse(mapOf("q1" to SurveyAnswer.SymbolRating(4), "q2" to SurveyAnswer.Text("Fine")))
        assertEquals(response, SurveyResponseSaver.restore(with(SurveyResponseSaver) { scope.save(response) }!!))
    }
}
