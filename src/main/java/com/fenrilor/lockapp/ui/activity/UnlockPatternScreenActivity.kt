/*
 * Short-lived activity that starts UnlockPatternService with the target package name and then
 * closes without showing any screen.
 */
package com.fenrilor.lockapp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.fenrilor.lockapp.service.UnlockPatternService

class UnlockPatternScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("UnlockPatternScreen", ">>> Start service")
        val intent = Intent(this, UnlockPatternService::class.java)
        // When the launching intent has no package name, an empty string is passed on instead.
        val pkgNameApp: String = if (getIntent().hasExtra("K_PACKAGE_NAME"))
            getIntent().getStringExtra("K_PACKAGE_NAME")
        else
            ""
        intent.putExtra("K_PACKAGE_NAME", pkgNameApp)
        startService(intent)
        finish()
    }
}
