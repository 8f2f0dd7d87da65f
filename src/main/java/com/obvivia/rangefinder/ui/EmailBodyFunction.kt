/*
 * Exposes RepeaterViewModel.emailBody as a no-argument function returning text.
 */
package com.obvivia.rangefinder.ui

internal class EmailBodyFunction(private val vm: RepeaterViewModel) : Function0<String?> {
    override fun invoke(): String? = vm.emailBody()
}
