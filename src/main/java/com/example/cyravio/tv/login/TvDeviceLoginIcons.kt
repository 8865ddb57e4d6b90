/*
 * Provides two composable icon lambdas, both 17dp and tinted tvOrange, for passing wherever a
 * composable content slot is expected.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it.
 */
internal val devicesIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Devices,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = tvOrange
    )
}

/**
 * Same 17dp orange style as devicesIcon, with the key icon instead.
 */
internal val keyIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Key,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = tvOrange
    )
}
