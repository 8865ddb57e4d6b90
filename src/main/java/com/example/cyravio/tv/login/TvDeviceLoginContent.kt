/*
 * Draws a device activation card for a TV screen, in Serbian. It shows a header, a fixed
 * instruction panel, boxes with the MAC address and device key, a connection status row, a check
 * button and a footer note. The card keeps no state of its own: the caller passes in every value
 * and receives button presses through onCheck. The loading flag drives both the status row and the
 * button, so both switch between their idle and "PROVERA..." forms on the same recomposition. The
 * private helpers are stateless pieces that the public function places in one Column.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stacks its parts top to bottom with 6dp gaps, and 3dp before the footer. The clip and the border
 * share one 15dp rounded shape, so the background and the outline follow the same corners. The
 * padding comes after the border in the chain, so it insets the content inside the outline and
 * does not push the outline inward.
 */
@Composable
fun TvDeviceLoginContent(
    macAddress: String,
    deviceKey: String,
    connectionType: String,
    deviceStatus: String,
    loading: Boolean,
    statusNote: String?,
    dimensions: TvLoginDimensions,
    onCheck: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(15.dp))
            .background(tvCardBlack)
            .border(
                width = 1.dp,
                color = tvOrange.copy(alpha = 0.30f),
                shape = RoundedCornerShape(15.dp)
            )
            .padding(
                horizontal = 14.dp,
                vertical = 10.dp
            )
    ) {
        ActivationHeader()

        Spacer(modifier = Modifier.height(6.dp))

        InstructionPanel()

        Spacer(modifier = Modifier.height(6.dp))

        // Both info boxes get weight 1f, so they split the width left after the 8dp gap equally.
        // On a 400dp wide row, each box gets 196dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                8.dp
            ),
            verticalAlignment = Alignment.Top
        ) {
            // The icon is passed as a trailing lambda, and TvDeviceInfoBox composes it inside its
            // fixed 20dp slot. Each box can therefore have its own glyph and tint while keeping
            // the same layout.
            TvDeviceInfoBox(
                modifier = Modifier.weight(1f),
                label = "MAC ADRESA",
                value = macAddress
            ) {
                Icon(
                    imageVector = Icons.Filled.Router,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color(0xFF38BDF8)
                )
            }

            TvDeviceInfoBox(
                modifier = Modifier.weight(1f),
                label = "DEVICE KEY",
                value = deviceKey
            ) {
                Icon(
                    imageVector = Icons.Filled.Key,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color(0xFFD8B4FE)
                )
            }
        }

        Spacer(modifier = Modifier.height(6.dp))

        ConnectionStatus(
            connectionType = connectionType,
            deviceStatus = deviceStatus,
            loading = loading
        )

        Spacer(modifier = Modifier.height(6.dp))

        // When loading is true, the label changes to "PROVERA...", the icon becomes a spinner and
        // enabled becomes false. While a check is running, the user cannot press the button to
        // start another one through onCheck. The height is capped at 42dp: a buttonHeight of 48dp
        // becomes 42dp, and 36dp stays 36dp.
        TvActionButton(
            text = if (loading) "PROVERA..." else "PROVERI AKTIVACIJU",
            height = dimensions.buttonHeight.coerceAtMost(
                42.dp
            ),
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
            true,
            onClick = onCheck,
            icon = {
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(
                            17.dp
                        ),
                        color = tvButtonText,
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(
                            17.dp
                        )
                    )
                }
            }
        )

        Spacer(modifier = Modifier.height(3.dp))

        // The elvis operator swaps in the default sentence only when statusNote is null. A blank
        // but non-null note is shown as it is.
        val bottomText =
            statusNote
                ?: "Aplikacija automatski " +
                "proverava aktivaciju."

        // The color check uses isNullOrBlank, unlike the text choice above. With a null note, the
        // default sentence appears in gray. With a note such as "Greška", that text appears in
        // red. With a note of spaces, the spaces appear in gray. At 8sp the footer is limited to
        // two lines, with an ellipsis after that.
        Text(
            text = bottomText,
            modifier = Modifier.fillMaxWidth(),
            color = if (
                !statusNote.isNullOrBlank()
            ) tvRed else tvTextGray,
            fontSize = 8.sp,
            fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Center,
            lineHeight = 9.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Draws a fixed title row: a 30dp rounded tile with the devices icon on a 15% alpha orange fill,
 * then a title and subtitle stacked beside it. It takes no parameters, so it looks the same
 * whatever the login state.
 */
@Composable
private fun ActivationHeader() {
    Row(
        verticalAlignment = Alignment
            .CenterVertically
    ) {
        // contentAlignment centers the 17dp icon in the 30dp tile, which leaves about 6.5dp on
        // each side.
        Box(
            modifier = Modifier
                .size(
                    30.dp
                )
                .clip(
                    RoundedCornerShape(
                        9.dp
                    )
                )
                .background(
                    tvOrange.copy(alpha = 0.15f)
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Devices,
                contentDescription = null,
                modifier = Modifier.size(
                    17.dp
                ),
                tint = tvOrange
            )
        }

        Spacer(
            modifier = Modifier.width(
                10.dp
            )
        )

        Column {
            Text(
                text = "AKTIVACIJA UREĐAJA",
                color = tvTextWhite,
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = FontFamily.SansSerif
            )

            Text(
                text = "Dodajte svoju IPTV " +
                    "listu preko ONLINE TV " +
                    "portala.",
                color = tvTextGray,
                fontSize = 10.sp,
                fontFamily = FontFamily.SansSerif
            )
        }
    }
}

/**
 * Draws a fixed panel with instructions for adding a list. It shows a heading, a short lead-in, an
 * address in large type and a paragraph that mentions the MAC address and Device Key shown below
 * it. The panel's look is independent of the parameters; it only states the steps.
 */
@Composable
private fun InstructionPanel() {
    // CenterHorizontally centers the short lines. The long paragraph fills the width and centers
    // its own wrapped lines through TextAlign.Center.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(
                    9.dp
                )
            )
            .background(
                Color(
                    0xE61A0D05
                )
            )
            .border(
                width = 1.dp,
                color = tvOrange.copy(alpha = 0.42f),
                shape = RoundedCornerShape(
                    9.dp
                )
            )
            .padding(
                horizontal = 14.dp,
                vertical = 8.dp
            ),
        horizontalAlignment = Alignment
            .CenterHorizontally
    ) {
        Text(
            text = "KAKO DODATI IPTV LISTU",
            color = tvOrangeBright,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.25.sp
        )

        Spacer(modifier = Modifier.height(2.dp))

        Text(
            text = "Na telefonu ili računaru " +
                "otvorite:",
            color = tvTextWhite.copy(
                alpha = 0.86f
            ),
            fontSize = 10.sp,
            fontFamily = FontFamily.SansSerif
        )

        Spacer(modifier = Modifier.height(2.dp))

        Text(
            text = "activation.example",
            color = tvOrangeBright,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.15.sp
        )

        Spacer(modifier = Modifier.height(3.dp))

        // No maxLines is set here, so this paragraph wraps as far as it needs to. In a tight
        // layout, this panel is the part of the card whose height can grow.
        Text(
            text = "Izaberite Android TV, " +
                "unesite MAC adresu i Device " +
                "Key prikazane ispod, zatim " +
                "dodajte podatke svoje IPTV " +
                "liste. Kada sačuvate listu, " +
                "aplikacija će je automatski " +
                "prepoznati.",
            modifier = Modifier.fillMaxWidth(),
            color = tvTextWhite.copy(
                alpha = 0.92f
            ),
            fontSize = 11.sp,
            fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp
        )
    }
}

/**
 * Draws one labelled value box with a fixed height of 46dp. The caller's modifier starts the
 * chain, so a weight or width from the parent applies before this function's own height, clip,
 * border and padding.
 */
@Composable
private fun TvDeviceInfoBox(
    modifier: Modifier,
    label: String,
    value: String,
    icon: @Composable () -> Unit
) {
    Row(
        modifier = modifier
            .height(
                46.dp
            )
            .clip(
                RoundedCornerShape(
                    8.dp
                )
            )
            .background(tvFieldBackground)
            .border(
                width = 1.dp,
                color = tvFieldBorder,
                shape = RoundedCornerShape(
                    8.dp
                )
            )
            .padding(
                horizontal = 12.dp
            ),
        verticalAlignment = Alignment
            .CenterVertically
    ) {
        // The 20dp Box gives the icon a fixed slot, so labels and values in neighbouring boxes
        // start at the same x offset even if their icons differ in size.
        Box(
            modifier = Modifier.size(
                20.dp
            ),
            contentAlignment = Alignment.Center
        ) {
            icon()
        }

        Spacer(
            modifier = Modifier.width(
                9.dp
            )
        )

        // The text column gets weight 1f, so it takes all the width left after the icon and
        // spacer. That bounded width is what lets the ellipsis below shorten a long value instead
        // of letting it overflow the box.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement
                .Center
        ) {
            Text(
                text = label,
                color = tvTextGray,
                fontSize = 10.sp,
                fontFamily = FontFamily.SansSerif,
                letterSpacing = 0.25.sp,
                lineHeight = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(modifier = Modifier.height(3.dp))

            // maxLines 1 with an ellipsis keeps a long device key on one line in the 46dp height.
            // A key wider than the column is cut off with "…" rather than wrapped.
            Text(
                text = value,
                color = tvTextWhite,
                fontSize = 15.sp,
                fontWeight = FontWeight
                    .ExtraBold,
                fontFamily = FontFamily
                    .SansSerif,
                lineHeight = 17.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Draws one 30dp row with a Wi-Fi icon, the "VEZA:" label and connectionType on the left, and the
 * device status on the right. The icon tint is always the green color, whatever the connection
 * value.
 */
@Composable
private fun ConnectionStatus(
    connectionType: String,
    deviceStatus: String,
    loading: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(
                30.dp
            )
            .clip(
                RoundedCornerShape(
                    8.dp
                )
            )
            .background(tvFieldBackground)
            .border(
                width = 1.dp,
                color = tvFieldBorder,
                shape = RoundedCornerShape(
                    8.dp
                )
            )
            .padding(
                horizontal =
                    12.dp
            ),
        verticalAlignment = Alignment
            .CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.Wifi,
            contentDescription = null,
            modifier = Modifier.size(
                16.dp
            ),
            tint = tvGreen
        )

        Spacer(
            modifier = Modifier.width(
                7.dp
            )
        )

        Text(
            text = "VEZA:",
            color = tvTextGray,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        )

        Spacer(modifier = Modifier.width(5.dp))

        Text(
            text = connectionType,
            color = tvTextWhite,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        )

        // The weighted spacer takes up the free width, which pushes the spinner and status text to
        // the row's right edge. The connection text stays on the left.
        Spacer(modifier = Modifier.weight(1f))

        // The spinner and its 6dp spacer appear only while loading. When loading ends, they leave
        // the composition and the status text moves right to the edge.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(
                    13.dp
                ),
                color = tvOrangeBright,
                strokeWidth =
                    2.dp
            )

            Spacer(
                modifier = Modifier.width(6.dp)
            )
        }

        // While loading, deviceStatus is ignored and "PROVERA..." is shown in bright orange.
        // Otherwise the caller's status string is shown in gray. This text has no maxLines or
        // overflow setting, so a long status competes for width with the connection text in the
        // fixed-height row.
        Text(
            text = if (loading) {
                "PROVERA..."
            } else {
                deviceStatus
            },
            color = if (loading) {
                tvOrangeBright
            } else {
                tvTextGray
            },
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        )
    }
}
