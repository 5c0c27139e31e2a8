/*
 * Registers a one-off request for several permissions under a fixed key on the activity's result
 * registry and launches it for whichever listed permissions are not yet granted. When the answer
 * arrives, whatever it is, the launcher is unregistered and cleared, then the result callback
 * runs. If nothing is missing, onStart returns without calling back.
 */
package com.alnoren.quizgame.function.splash.logic

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Asks for the phone-state permission (the device id) when it is not granted, and calls back once
 * the user has answered.
 */
internal class ResultController(
    private val activity: ComponentActivity,
    onResult: () -> Unit
) : SplashLogicBase<Unit>(null, { onResult() }) {

    private var launcher: ActivityResultLauncher<Array<String>>? = null

    fun isRequestingPermission() = launcher != null

    override fun onStart() {
        val missing = PERMISSIONS.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // A non-null launcher means a request is already pending, so a second onStart does not
        // register the same key again.
        if (missing.isEmpty() || launcher != null) {
            return
        }
        launcher = activity.activityResultRegistry.register(
            KEY, ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // Unregistering frees the key, so a later onStart can register it anew.
            launcher?.unregister()
            launcher = null
            resultCallback?.invoke(Unit)
        }.apply { launch(missing.toTypedArray()) }
    }

    companion object {
        private const val KEY = "splash_permissions"
        private val PERMISSIONS = listOf(Manifest.permission.READ_PHONE_STATE)
    }
}
