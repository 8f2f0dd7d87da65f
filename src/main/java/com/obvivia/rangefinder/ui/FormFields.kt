/*
 * The form widgets that the screens' sections are built from: a labelled dropdown, a number field
 * with its unit, a caption and an error line.
 */
package com.obvivia.rangefinder.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/** A read-only field showing the selection's label; tapping it lists every option. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> Dropdown(
    label: String,
    options: List<T>,
    selection: T,
    optionLabel: (T) -> String,
    onSelect: (T) -> Unit,
) {
    // Whether the menu is open lives only in this composable and starts closed each time it enters
    // composition; the caller owns the selection.
    var expanded by remember { mutableStateOf(false) }
    // Tapping the anchor field reports the new open state here, so the box opens and closes the
    // menu itself.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field only displays optionLabel(selection): it is read-only and its onValueChange
        // ignores input, so the value can change only through onSelect updating the caller's
        // selection.
        OutlinedTextField(
            value = optionLabel(selection),
            onValueChange = {},
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
        )
        // Dismissing the menu, for example by tapping outside it, closes it without calling
        // onSelect.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // One item per option, in list order; a click closes the menu and then reports the
            // option, and the shown label changes only once the caller passes it back as the new
            // selection.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(optionLabel(option)) },
                    onClick = {
                        expanded = false
                        onSelect(option)
                    },
                )
            }
        }
    }
}

/** A single-line text field for a number, with its unit after the value. */
@Composable
fun NumberField(label: String, value: String, suffix: String, onValueChange: (String) -> Unit) {
    // The field keeps no text of its own: it shows value and hands every edit to onValueChange.
    // The decimal keyboard only suggests digits and filters nothing, so the callback must cope
    // with any text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        suffix = { Text(suffix) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/**
 * Secondary notes in the theme's small body style.
 */
@Composable
fun Caption(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall)
}

/**
 * A message in the theme's error color, at body size so it stands out more than a Caption.
 */
@Composable
fun ErrorText(text: String) {
    Text(text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
}
