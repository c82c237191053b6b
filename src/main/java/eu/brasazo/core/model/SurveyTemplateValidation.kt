/*
 * Drops UnknownQuestionTemplate questions from templates, returning null where that leaves nothing
 * usable.
 */
@file:JvmName("SurveyTemplateKt")

package eu.brasazo.core.model

fun SurveyTemplate.validated(): SurveyTemplate? = when (this) {
    is SheetTemplate -> if (survey !is UnknownQuestionTemplate) this else null
    is BannerTemplate -> if (survey !is UnknownQuestionTemplate) this else null
    is FullScreenFormTemplate -> {
        when {
            // Any required unknown rejects the form; otherwise three questions with one unknown
            // give a two-question copy.
            surveys.any { it is UnknownQuestionTemplate && it.isRequired } -> null
            else -> copy(surveys = surveys.filterNot { it is UnknownQuestionTemplate })
                .takeIf { it.surveys.isNotEmpty() }
        }
    }
}
