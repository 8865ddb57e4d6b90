/*
 * Supplies the TV login's controls: an action button, a text field and one half of the mode
 * switch. Both button kinds keep their own focused flag from onFocusChanged, which picks the fill,
 * border and text colour, and pass OK through tvRemoteClickable. The text field instead reports
 * its focus to the caller through onFieldFocusChange and receives focus moves through the caller's
 * FocusRequester.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.tv.tvRemoteClickable

/**
 * D-pad button of the TV login. Primary is the orange fill with dark content; a focused button
 * gets a white outline, a disabled one is dimmed and ignores OK.
 */
@Composable
fun TvActionButton(
    text: String,
    height: Dp,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    primary: Boolean = false,
    onClick: () -> Unit,
    icon: @Composable () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // Dark text goes on the orange primary fill; white text goes on the field-coloured secondary
    // fill.
    val contentColor = if (primary) tvButtonText else tvTextWhite
    // alpha sits before clip, background and border, so a disabled button dims to 55% as a whole,
    // content included, and enabled is also handed to tvRemoteClickable. Focus brightens the
    // primary fill and turns the border white and 2 dp wide instead of 1 dp.
    Row(
        modifier = modifier
            .height(height)
            .alpha(if (enabled) 1f else 0.55f)
            .clip(shape)
            .background(if (primary) (if (focused) tvOrangeBright else tvOrange) else tvFieldBackground)
            .border(if (focused) 2.dp else 1.dp, if (focused) Color.White else tvFieldBorder, shape)
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(enabled = enabled, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon composables that draw with the default content colour pick up contentColor here.
        // devicesIcon and keyIcon set their own orange tint, so they stay orange on any button.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            icon()
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = text, color = contentColor, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * Text field of the TV Xtream form: the IME action moves on (onNext) or finishes (onDone).
 */
@Composable
fun TvTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType,
    fieldHeight: Dp,
    focusRequester: FocusRequester,
    imeAction: ImeAction,
    onNext: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    isPassword: Boolean = false,
    onFieldFocusChange: (Boolean) -> Unit
) {
    // The wrapper lambdas are always supplied, and a supplied KeyboardActions callback replaces
    // the default IME behaviour. So with onNext or onDone left null, the matching key does
    // nothing, and the caller's handler is what moves focus on. The password transformation
    // changes only what is drawn; value and onValueChange see the plain text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(fieldHeight)
            .focusRequester(focusRequester)
            .onFocusChanged { onFieldFocusChange(it.isFocused) },
        singleLine = true,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onNext = { onNext?.invoke() }, onDone = { onDone?.invoke() }),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = tvTextWhite,
            unfocusedTextColor = tvTextWhite,
            focusedContainerColor = tvFieldBackground,
            unfocusedContainerColor = tvFieldBackground,
            cursorColor = tvOrange,
            focusedBorderColor = tvOrange,
            unfocusedBorderColor = tvFieldBorder,
            focusedLabelColor = tvOrange,
            unfocusedLabelColor = tvTextGray
        )
    )
}

/**
 * One half of the XTREAM / DEVICE switch, reachable with the D-pad.
 */
@Composable
fun TvModeButton(
    text: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(11.dp)
    // fillMaxSize makes the half as large as its parent allows. The border is 0 dp when the half
    // is neither focused nor selected. When focused it is white, overriding the orange of a
    // selected half.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(shape)
            .background(if (selected) tvOrange.copy(alpha = 0.18f) else Color.Transparent)
            .border(
                width = if (focused || selected) 1.dp else 0.dp,
                color = if (focused) Color.White else if (selected) tvOrange else Color.Transparent,
                shape = shape
            )
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The text colour follows selection only; focus shows in the border.
        Text(
            text = text,
            color = if (selected) tvOrangeBright else tvTextGray,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
