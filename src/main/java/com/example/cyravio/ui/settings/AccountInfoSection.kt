/*
 * Lists the username, license label, MAC and device key as four labeled Info rows, in that fixed
 * order, inside the caller's column.
 */
package com.example.cyravio.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.AccountInfoSection(
    username: String,
    licenseLabel: String,
    mac: String,
    deviceKey: String,
) {
    Info("Nalog", username)
    Info("Licenca", licenseLabel)
    Info("MAC", mac)
    Info("Device Key", deviceKey)
}
