/*
 * Function object that returns the email body text built by the view model.
 */
package com.obvivia.rangefinder.ui

internal class CbAppEmailBodyRef(
    private val vm: CbViewModel,
) : () -> String? {
    override fun invoke(): String? = vm.emailBody()
}
