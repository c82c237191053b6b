package eu.brasazo

import android.content.Context
import eu.brasazo.core.model.SurveyImpressionEvent
import eu.brasazo.core.model.SurveyImpressionRequest
import eu.brasazo.core.model.SurveyImpressionTrigger
import eu.brasazo.core.model.SurveyResponse
import eu.brasazo.core.model.SurveyTemplate
import eu.brasazo.core.model.validated
import eu.brasazo.core.serialization.wireJson
import eu.brasazo.internal.WhiskrLog
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The library's entry point: call [configure] once, before any survey is shown. */
object BrasaZo {
    private const val TAG = "HTTP"

    /** Outlives any one survey's UI, so work started from it finishes after the UI is gone. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private lateinit var context: Context
    private lateinit var baseUrl: String
    private val triggers = ConcurrentHashMap<String, SurveyImpressionTrigger>()
    private val requests = Channel<SurveyTemplate>(Channel.UNLIMITED)

    /** The templates asked for with [show], each handed to one SurveyHost. */
    internal val shownTemplates = requests.receiveAsFlow()

    /** @param baseUrl The survey backend, for example "http://127.0.0.1:8080". */
    fun configure(context: Context, baseUrl: String) {
        this.context = context.applicationContext
        this.baseUrl = baseUrl.trimEnd('/')
    }

    suspend fun submitSurveyResponse(surveyId: String, response: SurveyResponse) =
        withContext(Dispatchers.IO) {
            post("surveys/$surveyId/responses", wireJson.encodeToString(SurveyResponse.serializer(), response))
        }

    /** Sends the impression in [scope] without waiting for it. */
    fun recordImpression(surveyId: String, event: SurveyImpressionEvent, trigger: SurveyImpressionTrigger) {
        val body = wireJson.encodeToString(SurveyImpressionRequest.serializer(), SurveyImpressionRequest(event, trigger))
        scope.launch { post("surveys/$surveyId/impressions", body) }
    }

    /**
     * Asks the SurveyHost to show [template], and records [trigger] as why for its impressions.
     * A template that validates to null is not shown.
     */
    fun show(template: SurveyTemplate, trigger: SurveyImpressionTrigger) {
        val valid = template.validated() ?: return
        triggers[valid.id] = trigger
        requests.trySend(valid)
    }

    /** Adds the survey to the seen history in the app's SharedPreferences. */
    fun trackSurveySeen(surveyId: String) {
        val prefs = context.getSharedPreferences("brasazo", Context.MODE_PRIVATE)
        prefs.edit().putStringSet("seen", prefs.getStringSet("seen", emptySet())!! + surveyId).apply()
    }

    /** The trigger recorded for the survey, handed on once; [SurveyImpressionTrigger.MANUAL] when none was. */
    fun consumeImpressionTrigger(surveyId: String): SurveyImpressionTrigger =
        triggers.remove(surveyId) ?: SurveyImpressionTrigger.MANUAL

    /** Posts [body] as JSON; a failure is logged, never thrown. */
    private fun post(path: String, body: String) {
        try {
            val connection = URL("$baseUrl/$path").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            connection.disconnect()
            if (code !in 200..299) WhiskrLog.i(TAG, "POST $path failed: HTTP $code")
        } catch (e: Exception) {
            WhiskrLog.i(TAG, "POST $path failed: $e")
        }
    }
}
