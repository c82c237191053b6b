/*
 * Gives short names to three Material icons: a filled star, an outlined star and a filled close.
 */
package eu.brasazo.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star

object WhiskrIcons {
    val star = Icons.Filled.Star
    val starBorder = Icons.Outlined.Star
    val close = Icons.Filled.Close
}
