package eu.brasazo.ui.container

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Suspends until the offset settles back at 0; a newer animation on it cancels this one.
 */
private suspend fun resetDragOffset(dragOffsetY: Animatable<Float, AnimationVector1D>) {
    dragOffsetY.animateTo(0f)
}
