/*
 * Binds one series to a callback, so a no-argument call forwards the stored show.
 */
package com.example.cyravio.ui.explore

import com.cyravio.core.domain.model.Series

internal class ExploreSeriesClick(private val onSeries: (Series) -> Unit, private val show: Series) : () -> Unit {
    override fun invoke() = onSeries(show)
}
