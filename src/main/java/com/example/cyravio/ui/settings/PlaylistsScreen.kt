/*
 * Renders a scrollable list of saved Xtream accounts and, when not on Android TV, per-account
 * buttons plus a form to add or edit an account; all switching, saving and removal is handed to
 * the onUse and onRemove callbacks. Form state lives in remember slots local to this composable:
 * openForm seeds it, the text fields change it, and the submit button reads it. onUse receives the
 * chosen codes plus the profile being replaced, which is null for a plain switch or a new list.
 * While isChecking is true, the use, edit, remove and submit buttons are disabled and a checking
 * line appears.
 */
package com.example.cyravio.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.PlaylistSource.XtreamCodes

/**
 * Shared accent for the active marker and the two primary buttons.
 */
private val orange = Color(0xFFFF7A00)

/**
 * Manage saved Xtream lists: switch, edit, remove, add.
 * On Android TV lists are managed via the activation website, so this screen
 * only shows the saved lists there, without any actions or add/edit fields.
 */
@Composable
fun PlaylistsScreen(
    profiles: List<XtreamCodes>,
    activeCodes: XtreamCodes?,
    isAndroidTv: Boolean,
    isChecking: Boolean,
    statusMessage: String?,
    onUse: (XtreamCodes, XtreamCodes?) -> Unit,
    onRemove: (XtreamCodes) -> Unit,
    onBack: () -> Unit,
) {
    // System back calls onBack directly, like the bottom button, without first closing an open
    // form.
    BackHandler(onBack = onBack)
    // Profile being edited, or null when the form adds a new list; it is passed as the second
    // argument of onUse on submit.
    var editing by remember { mutableStateOf<XtreamCodes?>(null) }
    var showForm by remember { mutableStateOf(false) }
    var host by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Overwrites every field from the given codes, or clears them for null, so reopening discards
    // any unsaved input.
    fun openForm(codes: XtreamCodes?) {
        editing = codes
        host = codes?.host.orEmpty()
        username = codes?.username.orEmpty()
        // Always cleared, so a stored password is never put back into the field.
        password = ""
        showForm = true
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF090D12))
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("MOJE LISTE", color = Color.White)
        if (isAndroidTv) {
            Text(
                text = "Na Android TV liste se dodaju i menjaju preko sajta za aktivaciju.",
                color = Color.LightGray,
            )
        } else {
            Text(
                text = "Sačuvani Xtream nalozi su šifrovani na ovom uređaju.",
                color = Color.LightGray,
            )
        }

        profiles.forEach { profile ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF1A2029))
                    .padding(12.dp),
            ) {
                Text("${profile.username} · ${profile.host}", color = Color.White)
                // Matching uses ==, so the marker depends on XtreamCodes equality rather than
                // object identity.
                if (profile == activeCodes) {
                    Text(
                        text = "AKTIVNA",
                        color = orange,
                    )
                }
                if (!isAndroidTv) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Switching is blocked for the already active profile; null as the second
                        // argument means nothing is being replaced.
                        Button(
                            onClick = { onUse(profile, null) },
                            enabled = !isChecking && profile != activeCodes,
                            colors = ButtonDefaults.buttonColors(containerColor = orange),
                        ) { Text("KORISTI") }
                        Button(
                            onClick = { openForm(profile) },
                            enabled = !isChecking,
                        ) { Text("IZMENI") }
                        // The active profile cannot be removed from here.
                        Button(
                            onClick = { onRemove(profile) },
                            enabled = !isChecking && profile != activeCodes,
                        ) { Text("UKLONI") }
                    }
                }
            }
        }
        if (profiles.isEmpty()) Text("Nema sačuvanih lista.", color = Color.LightGray)

        if (!isAndroidTv) {
            // This button has no enabled guard; pressing it while editing switches the form to add
            // mode and clears the fields.
            Button(onClick = { openForm(null) }) { Text("DODAJ LISTU") }

            if (showForm) {
                OutlinedTextField(
                    value = host, onValueChange = { host = it },
                    label = { Text("Xtream URL") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = username, onValueChange = { username = it },
                    label = { Text("Korisničko ime") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                )
                // The label changes with the mode, because in edit mode an empty field keeps the
                // stored password.
                OutlinedTextField(
                    value = password, onValueChange = { password = it },
                    label = { Text(if (editing == null) "Lozinka" else "Nova lozinka (prazno = postojeća)") },
                    singleLine = true, visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Enabled only with non-blank host and username, and either a typed password or an
                // edit in progress. onClick checks the resolved password again: if the edited
                // profile's stored password is blank and the field is empty, the button is enabled
                // but a click does nothing.
                Button(
                    onClick = {
                        // A blank password while editing keeps the existing one
                        val effectivePassword = password.ifBlank { editing?.password.orEmpty() }
                        if (host.isNotBlank() && username.isNotBlank() && effectivePassword.isNotBlank()) {
                            // Host and username are trimmed and the password is sent as typed.
                            // showForm is not reset, so the form stays open after submit.
                            onUse(
                                XtreamCodes(
                                    host = host.trim(),
                                    username = username.trim(),
                                    password = effectivePassword,
                                ),
                                editing,
                            )
                        }
                    },
                    enabled = !isChecking && host.isNotBlank() && username.isNotBlank() &&
                        (password.isNotBlank() || editing != null),
                    colors = ButtonDefaults.buttonColors(containerColor = orange),
                ) { Text("KORISTI OVU LISTU") }
            }
        }

        if (isChecking) Text("Proveravam nalog...", color = Color.LightGray)
        // A null or blank message shows nothing. Any other text is shown in red.
        statusMessage?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = Color(0xFFFF7777))
        }

        // Inside the spacedBy column this zero-height spacer adds one more 12dp gap, so the back
        // button sits 24dp below the item above it.
        Spacer(Modifier.width(1.dp))
        Button(onClick = onBack) { Text("NAZAD") }
    }
}
