/*
 * Lazy-list item that wraps the avatar row in a full-width elevated card with 20dp rounded corners
 * and the surface color.
 */
package com.obmetor.author

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SettingsItemContent(
  private val state: AuthorUiState,
  private val launcher: ManagedActivityResultLauncher<String, Uri?>
) {
  @Composable
  fun LazyItemScope.Content() {
    ElevatedCard(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(20.dp),
      colors = CardDefaults.elevatedCardColors(containerColor = AegisSurface),
    ) { with(AvatarRowContent(state, launcher)) { Content() } }
  }
}
