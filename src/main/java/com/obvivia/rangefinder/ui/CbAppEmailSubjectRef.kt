/*
 * Function object that returns the email subject text built by the view model.
 */
package com.obvivia.rangefinder.ui

internal class CbAppEmailSubjectRef(
    private val vm: CbViewModel,
) : () -> String {
    override fun invoke(): String = vm.emailSubject()
}
