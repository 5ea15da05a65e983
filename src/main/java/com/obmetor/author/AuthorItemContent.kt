/*
 * Renders an author's profile card inside a lazy list item: a rounded elevated card with the
 * avatar beside a column holding the display name and @-handle. All values come from the
 * AuthorUiState given to the constructor, and Content needs a LazyItemScope receiver, so it only
 * runs inside a lazy list's item block.
 */
package com.obmetor.author

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Keeps the state reference it is built with, and Content reads it each time it is called.
 */
class AuthorItemContent(private val state: AuthorUiState) {

    @Composable
    fun LazyItemScope.Content() {

        // ── Profile card ─────────────────────────────────────────────────────────
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.elevatedCardColors(
                containerColor = AegisSurface
            )
        ) {
            // Centers the 58 dp avatar vertically against the two text lines.
            Row(
                modifier = Modifier.padding(18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Avatar — 58 dp
                AuthorAvatar(
                    filePath       = state.avatarPath,
                    size           = 58.dp,
                    onAvatarChange = { }
                )

                Spacer(Modifier.width(14.dp))

                // Weight 1f gives the text column the width left after the avatar and the 14 dp
                // spacer.
                Column(Modifier.weight(1f)) {
                    // Display name, falling back to the username, then a dash
                    Text(
                        state.session?.displayName ?: state.session?.username ?: "—",
                        color      = AegisText,
                        fontSize   = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The handle uses only the username, so a null session or username shows "@—".
                    // A null displayName with username "kit" shows "kit" above "@kit".
                    Text(
                        "@${state.session?.username ?: "—"}",
                        color    = AegisMuted,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}
