/*
 * Names an effect by key and title resource, with its preset choices.
 */
package cc.valvonex.fkambientweather

import androidx.annotation.StringRes

data class Effect(val key: String, @StringRes val title: Int, val presets: List<Choice>)
