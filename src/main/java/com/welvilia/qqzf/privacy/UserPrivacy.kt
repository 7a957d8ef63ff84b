/*
 * Holds the four web addresses that the privacy dialog opens, one for each link: user agreement,
 * privacy policy, login policy and permission table.
 */
package com.welvilia.qqzf.privacy

/**
 * @Desc 隐私链接
 */
object UserPrivacy {
    const val USER = "https://app.example/privacy/protocol.html?from=com.example.app"
    const val PRIVACY = "https://app.example/privacy/privacy.html?from=com.example.app"
    const val LOGIN = "https://app.example/privacy/login.html?from=com.example.app"
    const val PERMISSION = "https://app.example/privacy/permission.html?from=com.example.app"
}
