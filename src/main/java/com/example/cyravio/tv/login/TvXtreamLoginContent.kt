/*
 * Renders an Xtream login form as three text fields (server, username, password) followed by a
 * login button, with all values hoisted to the caller and every edit reported through callbacks.
 * Pressing Next moves focus from server to username to password through remembered
 * FocusRequesters. Done on the password field hides the keyboard and clears focus. The button is
 * enabled only when nothing is loading and all three fields are non-blank. A click hides the
 * keyboard and clears focus before calling onLogin, while compactMode shrinks the heights, spacing
 * and icon sizes.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun TvXtreamLoginContent(
    server: String,
    username: String,
    password: String,
    loading: Boolean,
    dimensions: TvLoginDimensions,
    compactMode: Boolean,
    onServerChange: (String) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onFieldFocusChange: (Boolean) -> Unit,
    onLogin: () -> Unit
) {
    // Each requester is remembered so the same instance survives recomposition; it is attached to
    // one field and targeted by the previous field's Next action.
    val serverFocus = remember { FocusRequester() }
    val usernameFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // compactMode picks tighter sizes: fields are 52dp instead of 58dp, and the button is 44dp
    // instead of 52dp.
    val fieldHeight = if (compactMode) 52.dp else 58.dp
    val afterFieldSpacing = if (compactMode) 4.dp else 9.dp
    val afterPasswordSpacing = if (compactMode) 5.dp else 10.dp
    val buttonHeight = if (compactMode) 44.dp else 52.dp

    // Remembered without keys, so the lambda is built once; it stays valid because usernameFocus
    // is itself remembered.
    val focusUsername = remember<() -> Unit> { { usernameFocus.requestFocus() } }
    TvTextField(
        value = server,
        onValueChange = onServerChange,
        label = "Server",
        keyboardType = KeyboardType.Uri,
        fieldHeight = fieldHeight,
        focusRequester = serverFocus,
        imeAction = ImeAction.Next,
        onNext = focusUsername,
        onFieldFocusChange = onFieldFocusChange
    )

    Spacer(modifier = Modifier.height(afterFieldSpacing))

    val focusPassword = remember<() -> Unit> { { passwordFocus.requestFocus() } }
    TvTextField(
        value = username,
        onValueChange = onUsernameChange,
        label = "Username",
        keyboardType = KeyboardType.Text,
        fieldHeight = fieldHeight,
        focusRequester = usernameFocus,
        imeAction = ImeAction.Next,
        onNext = focusPassword,
        onFieldFocusChange = onFieldFocusChange
    )

    Spacer(modifier = Modifier.height(afterFieldSpacing))

    // Keyed on both composition locals so the lambda is rebuilt if either instance changes; force
    // = true clears focus even if the focused node would otherwise keep it.
    val closeKeyboard = remember(keyboardController, focusManager) {
        {
            keyboardController?.hide()
            focusManager.clearFocus(force = true)
        }
    }
    TvTextField(
        value = password,
        onValueChange = onPasswordChange,
        label = "Password",
        keyboardType = KeyboardType.Password,
        fieldHeight = fieldHeight,
        focusRequester = passwordFocus,
        imeAction = ImeAction.Done,
        isPassword = true,
        onDone = closeKeyboard,
        onFieldFocusChange = onFieldFocusChange
    )

    Spacer(modifier = Modifier.height(afterPasswordSpacing))

    val buttonText = if (loading) "LOGIN..." else "LOGIN"
    // isNotBlank treats whitespace-only input as empty, so a password of " " keeps the button
    // disabled.
    val loginEnabled = !loading && server.isNotBlank() && username.isNotBlank() && password.isNotBlank()
    // Keyed on onLogin so a new callback from the caller is picked up; the keyboard is hidden and
    // focus cleared before the login starts.
    val submitLogin = remember(keyboardController, focusManager, onLogin) {
        {
            keyboardController?.hide()
            focusManager.clearFocus(force = true)
            onLogin()
        }
    }
    TvActionButton(
        text = buttonText,
        height = buttonHeight,
        enabled = loginEnabled,
        primary = true,
        icon = {
            if (loading) {
                // While loading, a white spinner replaces the check icon and the label reads
                // "LOGIN...".
                CircularProgressIndicator(
                    modifier = Modifier.size(if (compactMode) 15.dp else 18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                // A null contentDescription leaves the icon out of accessibility text, so the
                // button text alone labels the action.
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(if (compactMode) 16.dp else 19.dp)
                )
            }
        },
        onClick = submitLogin
    )
}
