/*
 * Renders a rounded, tinted card for the author overview, with the user's avatar beside two lines
 * of greeting text. It reads only the state snapshot and view model given to the constructor, so
 * new state needs a new instance.
 */
package com.obmetor.author

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OverviewItemContent(
    private val state: AuthorUiState,
    private val vm: AuthorViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = AegisTint),
            border = BorderStroke(1.dp, AegisTintBorder),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar is fixed at 46dp, and its click handler is built around the view
                // model.
                AuthorAvatar(state.avatarPath, 46.dp, OverviewAvatarClick(vm))
                Spacer(Modifier.width(12.dp))
                // A weight of 1 lets this text column take all the width that the avatar and
                // spacer leave.
                Column(modifier = Modifier.weight(1f)) {
                    // Prefers displayName, then username; with no session, or both null, the name
                    // part is empty.
                    val currentUser = state.session?.displayName ?: state.session?.username ?: ""
                    Text(
                        text = "${greetingText()}，$currentUser",
                        color = AegisText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = greetingTip(),
                        color = AegisMuted,
                        fontSize = 11.sp,
                    )
                }
            }
        }
    }
}
