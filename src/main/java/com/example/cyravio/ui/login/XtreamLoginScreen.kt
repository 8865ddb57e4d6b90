/*
 * Renders a login screen with two modes. The first takes a server, username and password for an
 * Xtream Codes source. The second shows this device's identifiers and repeatedly asks the caller
 * to check activation. All form and device state lives as remembered state in the top-level
 * composable and flows down to stateless child composables, which report changes back through
 * lambdas. Submitting in Xtream mode hands a trimmed PlaylistSource.XtreamCodes to onLogin, while
 * device mode passes the MAC address and device key from DeviceKeyManager to onDeviceCheck every
 * two seconds. The caller supplies the loading flag and the error text, which the screen displays
 * and uses to hold back repeat requests.
 */
package com.example.cyravio.ui.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.cyravio.R
import com.example.cyravio.data.DeviceKeyManager
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Screen palette as ARGB literals, where the top byte is alpha. Most colors are opaque, while
 * CardBlack is partly transparent over the dimmed background.
 */
private val Orange = Color(0xFFFF6500)
private val OrangeBright = Color(0xFFFF7800)
private val BackgroundBlack = Color(0xFF050607)
private val CardBlack = Color(0xE6080A0C)
private val FieldBorder = Color(0xFF303437)
private val TextWhite = Color(0xFFF5F5F5)
private val TextGray = Color(0xFF9B9B9B)
private val Green = Color(0xFF36D66B)

/**
 * Stateful entry point. The caller owns loading and errorMessage: loading disables the login
 * button, swaps its label for a spinner and pauses device polling, and a non-blank errorMessage
 * appears under the active mode's content. onDeviceCheck defaults to a no-op, so device mode can
 * poll even when no handler is supplied.
 */
@Composable
fun XtreamLoginScreen(
    onLogin: (PlaylistSource.XtreamCodes) -> Unit,
    onDeviceCheck: (String, String) -> Unit = { _, _ -> },
    loading: Boolean,
    errorMessage: String?
) {
    // The selected tab decides which content is shown and whether the polling effect below runs at
    // all.
    var loginMode by remember { mutableStateOf(LoginMode.XTREAM) }

    // Raw field text stays untrimmed until submit, so the fields show exactly what was typed.
    var server by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Focus flags reported by each field; they only affect whether that field's placeholder is
    // drawn.
    var serverFocused by remember { mutableStateOf(false) }
    var usernameFocused by remember { mutableStateOf(false) }
    var passwordFocused by remember { mutableStateOf(false) }

    // Device info starts as sentinel text. A MAC of "N/A" keeps the polling effect idle until real
    // values are loaded.
    var macAddress by remember { mutableStateOf("N/A") }
    var deviceKey by remember { mutableStateOf("") }
    var connectionType by remember { mutableStateOf("NEPOZNATO") }
    // Shown in the card's STATUS row. After this initial value, the only value this screen ever
    // assigns is "PROVERA...".
    var deviceStatus by remember { mutableStateOf("NIJE AKTIVIRAN") }

    val context = LocalContext.current
    // rememberUpdatedState lets the long-running polling loop read the latest callback and loading
    // flag on every iteration. The loop is not keyed on them, so a change to either does not
    // cancel and restart it.
    val currentDeviceCheck by rememberUpdatedState(onDeviceCheck)
    val currentLoading by rememberUpdatedState(loading)

    // Keyed on Unit, so it runs once when the screen enters composition. The values it loads are
    // keys of the polling effect below, which restarts with them once they change.
    LaunchedEffect(Unit) {
        deviceKey = DeviceKeyManager.getDeviceKey(context)
        macAddress = DeviceKeyManager.getMacAddress(context)
        connectionType = DeviceKeyManager.getConnectionType(context)
    }

    // U režimu prijave uređajem status se proverava na svake 2 sekunde dok je efekat aktivan.
    LaunchedEffect(loginMode, macAddress, deviceKey) {
        // Polling needs device mode, a MAC that is neither blank nor "N/A", and a non-blank key;
        // otherwise the effect ends at once. Switching back to XTREAM changes a key, which cancels
        // a running loop.
        if (loginMode == LoginMode.DEVICE && macAddress.isNotBlank() && macAddress != "N/A" && deviceKey.isNotBlank()) {
            deviceStatus = "PROVERA..."
            // isActive turns false when the effect is cancelled by a key change or by the screen
            // leaving composition. Because delay is also a cancellation point, the loop stops
            // within one wait.
            while (isActive) {
                // The first check fires immediately, then every 2000 ms. Ticks that fall during
                // loading are skipped rather than queued, so each iteration starts at most one
                // check.
                if (!currentLoading) {
                    currentDeviceCheck(macAddress, deviceKey)
                }
                delay(2000L)
            }
        }
    }

    // Layers stack from back to front: black fill, cropped background image, 52% black scrim, then
    // the content column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundBlack)
    ) {
        Image(
            painter = painterResource(R.drawable.premiumbackground),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.52f)))

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(18.dp))

            Image(
                painter = painterResource(R.drawable.online_tv_logo),
                contentDescription = "Online TV",
                modifier = Modifier.size(115.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(Modifier.height(12.dp))

            Text(
                text = "ONLINE TV",
                color = TextWhite,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineSmall
            )

            Text(
                text = "Premium IPTV Player",
                color = Orange,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(22.dp))

            // Changing the mode here recomposes the when below and re-keys the polling effect.
            LoginModeSelector(
                mode = loginMode,
                onModeChange = { loginMode = it }
            )

            Spacer(Modifier.height(18.dp))

            when (loginMode) {
                LoginMode.XTREAM -> {
                    XtreamFields(
                        server = server,
                        username = username,
                        password = password,
                        serverFocused = serverFocused,
                        usernameFocused = usernameFocused,
                        passwordFocused = passwordFocused,
                        onServerChange = { server = it },
                        onUsernameChange = { username = it },
                        onPasswordChange = { password = it },
                        onServerFocus = { serverFocused = it },
                        onUsernameFocus = { usernameFocused = it },
                        onPasswordFocus = { passwordFocused = it }
                    )

                    Spacer(Modifier.height(18.dp))

                    // The button is enabled only when nothing is loading and all three fields hold
                    // non-whitespace text.
                    val enabled = !loading && server.isNotBlank() && username.isNotBlank() && password.isNotBlank()

                    Button(
                        onClick = {
                            if (server.isNotBlank() && username.isNotBlank() && password.isNotBlank()) {
                                onLogin(
                                    PlaylistSource.XtreamCodes(
                                        server.trim().trimEnd('/'),
                                        username.trim(),
                                        password.trim()
                                    )
                                )
                            }
                        },
                        enabled = enabled,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp),
                        shape = RoundedCornerShape(15.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Orange,
                            disabledContainerColor = Orange.copy(alpha = 0.35f)
                        )
                    ) {
                        // The spinner replaces the icon and label while the caller reports
                        // loading.
                        if (loading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = Color.White,
                                strokeWidth = 2.5.dp
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                tint = Color.White
                            )
                            Spacer(Modifier.width(9.dp))
                            Text("LOGIN", color = Color.White, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }

                LoginMode.DEVICE -> {
                    // onRefresh re-reads all three device values. If the MAC or key changed, the
                    // polling effect restarts with them; otherwise the running loop continues
                    // untouched. onActivate triggers one extra check outside the two-second cycle.
                    // It is skipped while loading, judged by the loading value from the latest
                    // composition.
                    DeviceLoginCard(
                        macAddress = macAddress,
                        deviceKey = deviceKey,
                        connectionType = connectionType,
                        deviceStatus = deviceStatus,
                        onRefresh = {
                            macAddress = DeviceKeyManager.getMacAddress(context)
                            deviceKey = DeviceKeyManager.getDeviceKey(context)
                            connectionType = DeviceKeyManager.getConnectionType(context)
                            deviceStatus = "PROVERA..."
                        },
                        onActivate = {
                            if (!loading) {
                                // The card shows the checking text before the request is made.
                                deviceStatus = "PROVERA..."
                                onDeviceCheck(macAddress, deviceKey)
                            }
                        }
                    )
                }
            }

            // isNullOrBlank smart-casts errorMessage to a non-null String inside the block. Null,
            // empty or whitespace-only messages render nothing.
            if (!errorMessage.isNullOrBlank()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = errorMessage,
                    color = Color(0xFFFF5A5A),
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * A two-option segmented control whose selection is derived from mode, so the state stays with the
 * caller. Each option has weight 1f, so the two split equally the width left after the 4dp inner
 * padding and the 4dp gap.
 */
@Composable
private fun LoginModeSelector(
    mode: LoginMode,
    onModeChange: (LoginMode) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.Black.copy(alpha = 0.72f))
            .border(1.dp, FieldBorder, RoundedCornerShape(14.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start
    ) {
        LoginModeButton(
            text = "XTREAM CODES",
            selected = mode == LoginMode.XTREAM,
            modifier = Modifier.weight(1f),
            onClick = { onModeChange(LoginMode.XTREAM) }
        )

        Spacer(Modifier.width(4.dp))

        LoginModeButton(
            text = "DEVICE LOGIN",
            selected = mode == LoginMode.DEVICE,
            modifier = Modifier.weight(1f),
            onClick = { onModeChange(LoginMode.DEVICE) }
        )
    }
}

/**
 * fillMaxSize fills the weighted slot and the row's inner height, which is 48dp minus 8dp of
 * padding. An unselected option draws a 0dp transparent border and no fill, so only the selected
 * one is outlined and tinted.
 */
@Composable
private fun LoginModeButton(
    text: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(11.dp))
            .background(if (selected) Orange.copy(alpha = 0.18f) else Color.Transparent)
            .border(
                width = if (selected) 1.dp else 0.dp,
                color = if (selected) Orange else Color.Transparent,
                shape = RoundedCornerShape(11.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (selected) OrangeBright else TextGray,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * Stateless: text and focus values come from the caller, and every edit or focus change goes back
 * through the matching lambda.
 */
@Composable
private fun XtreamFields(
    server: String,
    username: String,
    password: String,
    serverFocused: Boolean,
    usernameFocused: Boolean,
    passwordFocused: Boolean,
    onServerChange: (String) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onServerFocus: (Boolean) -> Unit,
    onUsernameFocus: (Boolean) -> Unit,
    onPasswordFocus: (Boolean) -> Unit
) {
    // The Uri keyboard type only changes the soft keyboard layout; the text itself is not
    // validated here.
    PremiumTextField(
        value = server,
        onValueChange = onServerChange,
        label = "Server",
        placeholder = "http://server:port",
        focused = serverFocused,
        onFocusChange = onServerFocus,
        keyboardType = KeyboardType.Uri
    )

    Spacer(Modifier.height(10.dp))

    PremiumTextField(
        value = username,
        onValueChange = onUsernameChange,
        label = "Username",
        placeholder = "Username",
        focused = usernameFocused,
        onFocusChange = onUsernameFocus
    )

    Spacer(Modifier.height(10.dp))

    // Characters are masked on screen, but the stored value stays plain text.
    PremiumTextField(
        value = password,
        onValueChange = onPasswordChange,
        label = "Password",
        placeholder = "Password",
        focused = passwordFocused,
        onFocusChange = onPasswordFocus,
        isPassword = true
    )
}

/**
 * Wraps OutlinedTextField with the screen's colors and a placeholder that depends on focus.
 */
@Composable
private fun PremiumTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    focused: Boolean,
    onFocusChange: (Boolean) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false
) {
    // Tracks focus locally alongside the caller's flag; the placeholder hides when either one
    // reports focus.
    var internalFocus by remember { mutableStateOf(false) }

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Sets the local flag and reports the same value upward on every focus change.
                internalFocus = it.isFocused
                onFocusChange(it.isFocused)
            },
        singleLine = true,
        label = { Text(label) },
        placeholder = {
            if (value.isEmpty() && !focused && !internalFocus) {
                Text(placeholder, color = TextGray)
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        shape = RoundedCornerShape(13.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextWhite,
            unfocusedTextColor = TextWhite,
            focusedContainerColor = CardBlack,
            unfocusedContainerColor = CardBlack,
            cursorColor = Orange,
            focusedBorderColor = Orange,
            unfocusedBorderColor = FieldBorder,
            focusedLabelColor = Orange,
            unfocusedLabelColor = TextGray
        )
    )
}

/**
 * Shows the device identifiers with copy actions, the current status text and an activation
 * button. The values and the activation action come from the caller. The Context is used only for
 * clipboard access and the Toast.
 */
@Composable
private fun DeviceLoginCard(
    macAddress: String,
    deviceKey: String,
    connectionType: String,
    deviceStatus: String,
    onRefresh: () -> Unit,
    onActivate: () -> Unit
) {
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(CardBlack)
            .border(
                width = 1.dp,
                color = Orange.copy(alpha = 0.35f),
                shape = RoundedCornerShape(18.dp)
            )
            .padding(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(Orange.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Devices,
                    contentDescription = null,
                    tint = OrangeBright,
                    modifier = Modifier.size(26.dp)
                )
            }

            Spacer(Modifier.width(12.dp))

            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    text = "AKTIVACIJA UREĐAJA",
                    color = TextWhite,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    text = "Podaci ovog TV uređaja",
                    color = TextGray,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Spacer(Modifier.height(18.dp))

        // Each copy lambda captures the value from the current composition, so it copies what is
        // displayed.
        DeviceInfoRow(
            icon = Icons.Default.Wifi,
            label = "MAC ADRESA",
            value = macAddress,
            onCopy = { copyToClipboard(context, "MAC adresa", macAddress) }
        )

        Spacer(Modifier.height(10.dp))

        DeviceInfoRow(
            icon = Icons.Default.Key,
            label = "DEVICE KEY",
            value = deviceKey,
            onCopy = { copyToClipboard(context, "Device Key", deviceKey) }
        )

        Spacer(Modifier.height(10.dp))

        // Connection type is display-only, so this row gets no copy button.
        DeviceInfoRow(
            icon = Icons.Default.Devices,
            label = "VEZA",
            value = connectionType,
            copyable = false
        )

        Spacer(Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "STATUS",
                color = TextGray,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(Modifier.width(8.dp))
            // Only the exact string "AKTIVIRAN" turns green. Any other status, including "NIJE
            // AKTIVIRAN", stays orange because this is an equality check, not a substring match.
            Text(
                text = deviceStatus,
                color = if (deviceStatus == "AKTIVIRAN") Green else OrangeBright,
                fontWeight = FontWeight.ExtraBold
            )
        }

        Spacer(Modifier.height(18.dp))

        // The button is always enabled. The only guard against checks during loading is inside the
        // onActivate lambda passed in.
        Button(
            onClick = onActivate,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Orange),
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
        ) {
            // The button's content lambda has RowScope as its receiver, and that scope is passed
            // on to build the label.
            LoginButtonLabels.XtreamLoginScreen.checkActivation(this)
        }
    }
}

/**
 * One labeled value row. A blank value displays as "N/A". The copy button appears only when
 * copyable is true and the value is neither blank nor "N/A", the same rule copyToClipboard
 * applies.
 */
@Composable
private fun DeviceInfoRow(
    icon: ImageVector,
    label: String,
    value: String,
    copyable: Boolean = true,
    onCopy: () -> Unit = {}
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = Orange,
            modifier = Modifier.size(21.dp)
        )

        Spacer(Modifier.width(10.dp))

        // weight(1f) gives the text column the remaining width, which pushes the copy button to
        // the row's end.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = label,
                color = TextGray,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                text = value.ifBlank { "N/A" },
                color = TextWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        if (copyable && value.isNotBlank() && value != "N/A") {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onCopy),
                contentAlignment = Alignment.Center
            ) {
                // The content description includes the row label, so each copy button is announced
                // separately.
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Kopiraj $label",
                    tint = OrangeBright,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}

/**
 * Puts the value on the system clipboard as plain text under label and shows a short Toast built
 * from the same label. A blank or "N/A" value does nothing, so callers may call it without
 * checking first.
 */
private fun copyToClipboard(context: Context, label: String, value: String) {
    if (value.isNotBlank() && value != "N/A") {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, value))
        Toast.makeText(context, "$label kopiran", Toast.LENGTH_SHORT).show()
    }
}
