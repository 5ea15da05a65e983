/*
 * Maps one check-in day object to a CheckinDay, treating missing reward counts as zero.
 */
package com.obmetor.author

import org.json.JSONObject

internal object CheckinDayParser : (JSONObject) -> CheckinDay {
    override fun invoke(o: JSONObject) = CheckinDay(o.optString("date"), o.optInt("reward_quota", 0), o.optInt("reward_points", 0))
}
