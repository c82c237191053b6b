package eu.brasazo.ui.container

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Jumps straight to target with no animation, cancelling any running one.
 */
private suspend fun snapDragOffset(
    dragOffsetY: Animatable<Float, AnimationVector1D>,
    target: Float,
) {
    dragOffsetY.snapTo(target)
}
