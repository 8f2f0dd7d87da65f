/*
 * The actions that both tools share, each handed the tool's own view-model callbacks: pasting a
 * "lat, lon" text, taking the device's last known location, saving and loading a profile file, and
 * emailing the results.
 */
package com.obvivia.rangefinder.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.obvivia.rangefinder.core.GeoCoordinate

private val LOCATION_PERMISSIONS =
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

private fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

/** A field for a pasted "lat, lon" and the button that applies it. */
@Composable
internal fun PasteCoordinateField(text: String, onTextChange: (String) -> Unit, apply: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier.weight(1f),
            label = { Text("Paste coordinates") },
            singleLine = true,
        )
        Spacer(Modifier.width(8.dp))
        Button(onClick = apply) { Text("Apply") }
    }
}

/** Hands the device's most recent last known location to [apply], asking for the permission first. */
@Composable
internal fun UseMyLocationButton(apply: (GeoCoordinate) -> Unit) {
    val context = LocalContext.current
    val useLastKnown = {
        val manager = context.getSystemService(LocationManager::class.java)!!
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (location == null) context.toast("No last known location on this device yet.")
        else apply(GeoCoordinate(location.latitude, location.longitude))
    }
    val request = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.any { it }) useLastKnown()
    }
    OutlinedButton(onClick = {
        val granted = LOCATION_PERMISSIONS.any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) useLastKnown() else request.launch(LOCATION_PERMISSIONS)
    }) { Text("Use my location") }
}

/** Writes the profile JSON, taken when the button is pressed, to a file the user picks. */
/** The Save profile and Load profile buttons, side by side. */
@Composable
internal fun ProfileButtons(fileName: String, profileJson: () -> String?, loadProfile: (String) -> Unit) {
    Row {
        SaveProfileButton(fileName, profileJson)
        Spacer(Modifier.width(8.dp))
        LoadProfileButton(loadProfile)
    }
}

@Composable
private fun SaveProfileButton(fileName: String, profileJson: () -> String?) {
    val context = LocalContext.current
    var pending by rememberSaveable { mutableStateOf<String?>(null) }
    val create = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        val json = pending
        if (uri != null && json != null) {
            context.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) }
        }
        pending = null
    }
    OutlinedButton(onClick = {
        pending = profileJson()
        if (pending == null) context.toast("Enter a valid location before saving a profile.")
        else create.launch(fileName)
    }) { Text("Save profile") }
}

/** Reads a file the user picks and hands its text to [loadProfile]. */
@Composable
private fun LoadProfileButton(loadProfile: (String) -> Unit) {
    val context = LocalContext.current
    val open = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            context.contentResolver.openInputStream(uri)?.use { loadProfile(it.readBytes().decodeToString()) }
        }
    }
    OutlinedButton(onClick = { open.launch(arrayOf("application/json")) }) { Text("Load profile") }
}

/** Callsign and notes fields, and a button that opens a mail app with the results. */
@Composable
internal fun EmailResults(
    callsign: String,
    onCallsignChange: (String) -> Unit,
    notes: String,
    onNotesChange: (String) -> Unit,
    address: String,
    subject: () -> String,
    body: () -> String?,
) {
    val context = LocalContext.current
    OutlinedTextField(callsign, onCallsignChange, Modifier.fillMaxWidth(), label = { Text("Callsign") }, singleLine = true)
    OutlinedTextField(notes, onNotesChange, Modifier.fillMaxWidth(), label = { Text("Notes") })
    Button(onClick = {
        val text = body()
        if (text == null) {
            context.toast("Enter a valid location before emailing results.")
        } else {
            context.startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
                    .putExtra(Intent.EXTRA_SUBJECT, subject())
                    .putExtra(Intent.EXTRA_TEXT, text),
            )
        }
    }, modifier = Modifier.fillMaxWidth()) { Text("Email results") }
}
