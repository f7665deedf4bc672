/*
 * Checks the app's entry path under Robolectric. The manifest's launcher entry targets
 * HomeActivity. Started from that entry with an empty store, Home at once asks for the pattern
 * registration to be set up.
 */
package com.fenrilor.lockapp

import com.fenrilor.lockapp.ui.activity.HomeActivity
import com.fenrilor.lockapp.ui.activity.UnlockPatternActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app starts from the launcher entry that the manifest names. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Empties the store so no lock exists yet, and points the app at a fresh local server.
     */
    @Before
    fun setUp() {
        TestSupport.resetRealm()
        TestSupport.startServer()
    }

    @Test
    fun launcherStartsHomeWhichOpensPatternRegistration() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher entry is an activity-alias, so its class is the alias and HomeActivity
        // appears only as the target.
        assertEquals(HomeActivity::class.java.name, app.packageManager.getActivityInfo(launch.component!!, 0).targetActivity)

        // The launch intent is passed through, as the launcher would send it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        val next = shadowOf(home).nextStartedActivityForResult
        assertEquals(UnlockPatternActivity::class.java.name, next.intent.component!!.className)
        // With no lock stored, Home starts the pattern setup for a result with K_UNLOCK_TYPE 1.
        assertEquals(1, next.intent.getIntExtra("K_UNLOCK_TYPE", 0))
    }
}
