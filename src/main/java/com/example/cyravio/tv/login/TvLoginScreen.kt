/*
 * Renders the TV device login screen. It reads the device's MAC address, device key and connection
 * type from DeviceKeyManager once, then calls the caller's check callback every two seconds while
 * a check isn't already loading. A manual check uses the same callback but asks for a success
 * toast. The caller owns the loading and error state, which guards both paths and picks the status
 * label. The layout stacks a cropped background image, a dark scrim and a centred column holding
 * the title and TvDeviceLoginContent.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.R
import com.example.cyravio.data.DeviceKeyManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun TvLoginScreen(
    onDeviceCheck: (macAddress: String, deviceKey: String, showSuccessToast: Boolean) -> Unit,
    loading: Boolean,
    error: String?
) {
    val context = LocalContext.current

    // "N/A" is the not-yet-known marker. Both the polling loop and the manual check do nothing
    // while it is still in place.
    var macAddress by remember { mutableStateOf("N/A") }
    var deviceKey by remember { mutableStateOf("") }
    var connectionType by remember { mutableStateOf("NEPOZNATO") }
    // rememberUpdatedState lets the long-running loop read the latest callback and loading flag
    // without restarting the effect on every recomposition.
    val currentOnDeviceCheck by rememberUpdatedState(onDeviceCheck)
    val currentLoading by rememberUpdatedState(loading)

    fun refreshIdentity() {
        macAddress = DeviceKeyManager.getMacAddress(context)
        deviceKey = DeviceKeyManager.getDeviceKey(context)
        connectionType = DeviceKeyManager.getConnectionType(context)
    }

    // Keyed on Unit, so identity is read only once, on the first composition.
    LaunchedEffect(Unit) {
        refreshIdentity()
    }

    // Polls the device check every 2 seconds once a usable identity is known
    LaunchedEffect(macAddress, deviceKey) {
        // The first run usually returns here. When refreshIdentity fills real values, the keys
        // change and the effect restarts with them.
        if (macAddress.isBlank() || macAddress == "N/A" || deviceKey.isBlank()) return@LaunchedEffect
        while (isActive) {
            // While a check is in flight, this tick is skipped, but the two-second delay still
            // runs.
            if (!currentLoading) {
                // Background polls pass false, so they never request the success toast.
                currentOnDeviceCheck(macAddress, deviceKey, false)
            }
            delay(2000)
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(tvBackgroundBlack)
    ) {
        val dimensions = tvLoginDimensions(maxWidth, maxHeight)
        val backgroundPainter = painterResource(R.drawable.premiumbackground)

        Image(
            painter = backgroundPainter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.62f))
        )

        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(0.70f)
                .widthIn(max = dimensions.maxContentWidth)
                .padding(vertical = dimensions.verticalPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Premium IPTV Player",
                color = tvOrangeBright,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.SansSerif
            )

            Spacer(modifier = Modifier.height(8.dp))

            // A non-null, non-blank error switches the label to the retry text. Null or blank
            // shows the waiting text.
            val buttonText = if (!error.isNullOrBlank()) {
                "PONOVNA PROVERA"
            } else {
                "ČEKA POVEZIVANJE"
            }

            // The lambda reads macAddress and deviceKey through their state delegates when
            // clicked, so it sees current values even though it is only rebuilt when loading or
            // onDeviceCheck change.
            val onCheckDeviceClick = remember(loading, onDeviceCheck) {
                fun() {
                    if (!loading && macAddress != "N/A" && deviceKey.isNotBlank()) {
                        // true asks the caller to show a success toast, unlike the silent polling
                        // calls.
                        onDeviceCheck(macAddress, deviceKey, true)
                    }
                }
            }

            TvDeviceLoginContent(
                macAddress = macAddress,
                deviceKey = deviceKey,
                connectionType = connectionType,
                deviceStatus = buttonText,
                loading = loading,
                statusNote = error,
                dimensions = dimensions,
                onCheck = onCheckDeviceClick
            )
        }
    }
}
