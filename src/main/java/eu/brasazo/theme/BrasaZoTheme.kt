package eu.brasazo.theme

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** A text's colour and style. */
data class BrasaZoText(val color: Color, val textStyle: TextStyle)

/** The colours and text styles of the survey UI. */
data class BrasaZoTheme(
    val sheetBackground: Color = Color.White,
    val title: BrasaZoText = BrasaZoText(Color(0xFF1C1B1F), TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold)),
    val subtitle: BrasaZoText = BrasaZoText(Color(0xFF49454F), TextStyle(fontSize = 14.sp)),
    val body: BrasaZoText = BrasaZoText(Color(0xFF1C1B1F), TextStyle(fontSize = 16.sp)),
)

/** The theme in force; an app provides its own to restyle the surveys. */
val LocalBrasaZoTheme = staticCompositionLocalOf { BrasaZoTheme() }

enum class WhiskrButtonKind { Primary }

@Composable
fun WhiskrButton(text: String, onClick: () -> Unit, kind: WhiskrButtonKind, modifier: Modifier = Modifier) {
    when (kind) {
        WhiskrButtonKind.Primary -> Button(onClick = onClick, modifier = modifier) { Text(text) }
    }
}
