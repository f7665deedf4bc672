/*
 * Short-lived activity that starts UnlockPasswordService with the target package name and then
 * closes without showing any screen of its own.
 */
package com.fenrilor.lockapp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.fenrilor.lockapp.service.UnlockPasswordService

class UnlockPasswordScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("UnlockPasswordScreen", ">>> Start service")
        val intent = Intent(this, UnlockPasswordService::class.java)
        // A missing extra becomes an empty string, so the service always receives the
        // K_PACKAGE_NAME key.
        val pkgNameApp: String = if (getIntent().hasExtra("K_PACKAGE_NAME"))
            getIntent().getStringExtra("K_PACKAGE_NAME")
        else
            ""
        intent.putExtra("K_PACKAGE_NAME", pkgNameApp)
        startService(intent)
        finish()
    }
}
