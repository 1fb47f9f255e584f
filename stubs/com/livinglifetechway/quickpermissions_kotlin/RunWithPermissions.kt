/*
 * Small working replacement for com.livinglifetechway.quickpermissions_kotlin, which no registry
 * here serves, with only the member that the app calls.
 */
package com.livinglifetechway.quickpermissions_kotlin

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runs [callback] at once when every permission is granted; otherwise asks for the missing ones
 * and runs it once all of them are granted, and not when one is refused.
 */
fun AppCompatActivity.runWithPermissions(vararg permissions: String, callback: () -> Unit) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        callback()
        return
    }
    val fragment = PermissionsFragment()
    fragment.callback = callback
    supportFragmentManager.beginTransaction().add(fragment, PermissionsFragment::class.java.name).commitNow()
    fragment.requestPermissions(missing.toTypedArray(), 1)
}

/** Headless fragment that receives the answer to the request. */
class PermissionsFragment : Fragment() {
    var callback: (() -> Unit)? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback?.invoke()
        }
        requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
