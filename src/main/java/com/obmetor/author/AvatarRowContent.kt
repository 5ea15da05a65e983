/*
 * Renders a padded row with the author's avatar, name and handle, and a "Change" button. Tapping
 * the avatar or the button launches the same picker for any image MIME type. The name and handle
 * come from the session held in the given state.
 */
package com.obmetor.author

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AvatarRowContent(
  private val state: AuthorUiState,
  private val launcher: ManagedActivityResultLauncher<String, Uri?>
) {
  @Composable
  fun ColumnScope.Content() {
    Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
      AuthorAvatar(state.avatarPath, 58.dp, onClick = { launcher.launch("image/*") })
      Spacer(Modifier.width(14.dp))
      Column(Modifier.weight(1f)) {
        // Falls back from display name to username, then to a dash when there is no session or
        // both values are null.
        Text(
          state.session?.displayName ?: state.session?.username ?: "—",
          color = AegisText,
          fontSize = 20.sp,
          fontWeight = FontWeight.Bold,
        )
        // The handle reads "@—" when there is no session or username.
        Text("@${state.session?.username ?: "—"}", color = AegisMuted, fontSize = 11.sp)
      }
      TextButton(
        onClick = { launcher.launch("image/*") },
        content = { Text("Change") },
      )
    }
  }
}
