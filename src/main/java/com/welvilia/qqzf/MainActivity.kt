/*
 * Shows the privacy dialog on creation. Agreeing only dismisses it and leaves the activity
 * running, while declining also ends the activity.
 */
package com.welvilia.qqzf

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle

import com.welvilia.qqzf.privacy.UserPrivacyDialog

/**
 * @Desc 启动页，显示隐私弹窗
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = UserPrivacyDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
        dialog.positiveClickListener = DialogInterface.OnClickListener { d, _ -> d.dismiss() }
        dialog.negativeClickListener = DialogInterface.OnClickListener { d, _ ->
            d.dismiss()
            // Declining ends the activity, which the tests check through isFinishing.
            finish()
        }
        dialog.show()
    }
}
