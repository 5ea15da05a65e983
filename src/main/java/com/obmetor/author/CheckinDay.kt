/*
 * Value record of one dated check-in with its quota and points rewards.
 */
package com.obmetor.author

data class CheckinDay(
    val date: String,
    val rewardQuota: Int,
    val rewardPoints: Int,
)
