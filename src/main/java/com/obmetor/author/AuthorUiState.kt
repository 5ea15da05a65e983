/*
 * Immutable snapshot of what the author screen shows: session, tab, fetched apps, cards, devices,
 * logs and batches, the selected app's announcements and variables, and flags for loading and
 * dialogs.
 */
package com.obmetor.author

/**
 * Every field has a default, so AuthorUiState() is the start state, booting with no session; copy
 * changes only the named fields.
 */
data class AuthorUiState(
    val booting: Boolean = true,
    val session: AuthorSession? = null,
    val baseUrl: String = "https://author.example",
    val tab: Int = 0,
    val stats: AuthorStats? = null,
    val checkin: CheckinSummary? = null,
    val notices: List<NoticeItem> = emptyList(),
    val openNotices: Boolean = false,
    val updateInfo: ClientVersion? = null,
    val startupNotice: NoticeItem? = null,
    val apps: List<AuthorApp> = emptyList(),
    val cards: List<CardItem> = emptyList(),
    val devices: List<DeviceItem> = emptyList(),
    val logs: List<LogItem> = emptyList(),
    val selectedAppId: String? = null,
    val selectedAppDetail: AuthorApp? = null,
    val detailAnnouncements: List<AnnouncementItem> = emptyList(),
    val detailVariables: List<VariableItem> = emptyList(),
    val batches: List<BatchItem> = emptyList(),
    val logAppId: String? = null,
    val logResult: String? = null,
    val avatarPath: String = "",
    val busy: Boolean = false,
    val refreshing: Boolean = false,
    val message: String? = null,
    val generatedKeys: List<String> = emptyList(),
    val error: String? = null,
    val editDevice: DeviceItem? = null,
)
