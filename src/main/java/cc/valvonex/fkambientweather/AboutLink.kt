/*
 * Pairs string resource IDs for a title and a summary with a URL.
 */
package cc.valvonex.fkambientweather

import androidx.annotation.StringRes

internal data class AboutLink(@StringRes val title: Int, @StringRes val summary: Int, val url: String)
