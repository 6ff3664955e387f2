package com.pelbelio

/** PopupDialog's button callback by position: primary is the cancel button, secondary the confirm button. */
interface DialogCallback {
    /**
     * Matches PopupCallback: primary pairs with onCancel and secondary with onConfirm.
     */
    fun onPrimaryButtonClick()
    fun onSecondaryButtonClick()
}
