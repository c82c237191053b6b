package eu.brasazo.ui.container

import androidx.compose.runtime.MutableState
import eu.brasazo.core.model.BannerTemplate
import eu.brasazo.core.model.SurveyResponse

/**
 * canSubmit is captured when the handler is built, not read at click time.
 */
private fun bannerSubmitAction(
    canSubmit: Boolean,
    onSubmitted: () -> Unit,
    response: MutableState<SurveyResponse>,
    template: BannerTemplate,
    submitAttempted: MutableState<Boolean>,
): () -> Unit = {
    submitBannerContent(canSubmit, onSubmitted, response, template, submitAttempted)
}
