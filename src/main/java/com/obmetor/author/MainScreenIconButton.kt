package com.obmetor.author

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Toolbar refresh button; the click handler comes from MainScreenRefreshAction built around
 * the same view model.
 */
class MainScreenIconButton(private val vm: AuthorViewModel) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = MainScreenRefreshAction(vm)) { Icon(Icons.Default.Refresh, "刷新", tint = Color(0xFF6D4C41)) }
    }
}
