/*
 * Pairs a key string with the string resource ID of its label.
 */
package cc.valvonex.fkambientweather

import androidx.annotation.StringRes

data class Choice(val key: String, @StringRes val label: Int)
