/*
 * Robolectric tests that drive HomeActivity, ListAppAdapter and the help and about pages through
 * their views, and check what they show, start and store. Each test begins from setUp's state: a
 * reset Realm holding one RSercurity with status 1, a running stub server, accessibility and
 * overlay access granted, and three installed apps, one of them a system app. Time is moved by
 * hand with idle, which advances the paused main looper, while waitFor polls for work that
 * finishes later. Helpers build and bind holders straight from the adapter, so every row's name
 * can be read.
 */
package com.fenrilor.lockapp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import com.fenrilor.lockapp.common.AppManager
import com.fenrilor.lockapp.model.realm.RSercurity
import com.fenrilor.lockapp.service.WindowChangeDetectingService
import com.fenrilor.lockapp.ui.activity.*
import com.fenrilor.lockapp.ui.adapter.ListAppAdapter
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowSettings
import stubserver.ApiServer
import java.time.Duration

/** Home: its lists, search, sort, drawer and menus, permissions, and the config pages. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.resetRealm()
        TestSupport.startServer()
        // Home loads its lists only once the lock is registered.
        TestSupport.realm.copyToRealmOrUpdate(RSercurity().apply { status = 1 })
        // Granting accessibility and overlay drawing keeps the guide dialog and the overlay
        // request out of every test that does not switch them off again.
        accessibility(true)
        ShadowSettings.setCanDrawOverlays(true)
        TestSupport.installApp("com.example.alpha", "Alpha")
        TestSupport.installApp("com.example.beta", "Beta")
        // Sys is installed as a system app, and it stays hidden from the main list until the sort
        // dialog turns system apps on.
        TestSupport.installApp("com.example.sys", "Sys", system = true)
    }

    // ---- 1. The lists

    @Test
    fun homeListsSpecialAppsAndInstalledAppsOnce() {
        // Alpha is installed a second time on top of setUp, and the main list must still name it
        // only once.
        TestSupport.installApp("com.android.settings", "Settings")
        TestSupport.installApp("com.example.alpha", "Alpha")
        val home = home()
        val special = holders(home.rv(R.id.rvSpecialApp))
        // All five special names appear in this order even though only Settings is installed.
        assertEquals(listOf("Settings", "Messages", "Contacts", "Photos", "Play Store"), special.map { it.appName.text.toString() })
        // A special row's package text is the package name, a space, a newline and a description.
        assertEquals("com.google.android.apps.messaging \nKeeps your text messages private.", special[1].appPkg.text.toString())
        val defaultIcon = R.drawable.app_default_icon
        // The installed Settings gets an icon other than app_default_icon, while the uninstalled
        // Messages falls back to it.
        assertNotEquals(defaultIcon, shadowOf(special[0].appIcon.drawable).createdFromResId)
        assertEquals(defaultIcon, shadowOf(special[1].appIcon.drawable).createdFromResId)
        // Dropping the "App Lock" row leaves only the apps installed here, and Sys stays hidden.
        assertEquals(listOf("Alpha", "Beta"), names(home.rv(R.id.rvListApp)).filter { it != "App Lock" })
        assertEquals(View.GONE, home.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.VISIBLE, home.rv(R.id.rvListApp).visibility)

        // Each click on the group title toggles the special list between a height of 600 and 300,
        // with the looper run so the change lands.
        val title = home.findViewById<View>(R.id.group_spec_title)
        title.performClick()
        idle()
        assertEquals(600, home.rv(R.id.rvSpecialApp).height)
        title.performClick()
        idle()
        assertEquals(300, home.rv(R.id.rvSpecialApp).height)
    }

    // ---- 2. Search

    @Test
    fun searchFiltersHalfASecondAfterTheLastKey() {
        val home = home()
        val search = home.findViewById<EditText>(R.id.search_app)
        // Keys land at 0 ms and 300 ms. At 600 ms only 300 ms have passed since the last key, so
        // Beta is still listed; at 800 ms, 500 ms after it, the filter applies.
        search.setText("a")
        idle(300)
        search.setText("alp")
        idle(300)
        assertTrue(names(home.rv(R.id.rvListApp)).contains("Beta"))
        idle(200)
        assertEquals(listOf("Alpha"), names(home.rv(R.id.rvListApp)))
        // Clearing the text restores the full list at once, without idling.
        search.setText("")
        assertTrue(names(home.rv(R.id.rvListApp)).containsAll(listOf("Alpha", "Beta")))
    }

    @Test
    fun filterMatchesSubstringElseLettersInOrder() {
        val adapter = ListAppAdapter(app, listOf(item("Facebook", "f"), item("Beta", "b"), item("Delta", "d")))
        // TA matches Beta and Delta as a substring, ignoring case. Fb is no substring, but F then
        // b appear in order in Facebook. For bf there is no b followed later by an f, since
        // Facebook's b comes after its f, so nothing matches.
        adapter.filterBy("TA")
        assertEquals(listOf("Beta", "Delta"), names(adapter))
        adapter.filterBy("Fb")
        assertEquals(listOf("Facebook"), names(adapter))
        adapter.filterBy("bf")
        assertEquals(emptyList<String>(), names(adapter))
        adapter.resetFilter()
        assertEquals(3, adapter.itemCount)
    }

    // ---- 3. Sort

    @Test
    fun sortDialogSortsSavesAndTogglesSystemApps() {
        val home = home()
        assertFalse(names(home.rv(R.id.rvListApp)).contains("Sys"))
        // Position 0 in both spinners with system apps on lists Sys, Beta, Alpha, the reverse of
        // alphabetical order.
        sort(home, by = 0, direction = 0, system = true)
        assertEquals(listOf("Sys", "Beta", "Alpha"), names(home.rv(R.id.rvListApp)).filter { it != "App Lock" })

        // A new Home reopens the dialog with the saved choices: both spinners at 0 and the system
        // box ticked, and its list already includes Sys.
        val again = home()
        assertTrue(names(again.rv(R.id.rvListApp)).contains("Sys"))
        again.findViewById<View>(R.id.sort_app).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(0, dialog.findViewById<Spinner>(R.id.dl_sort_by).selectedItemPosition)
        assertEquals(0, dialog.findViewById<Spinner>(R.id.dl_sort_direction).selectedItemPosition)
        assertTrue(dialog.findViewById<CheckBox>(R.id.dl_show_system_cbx).isChecked)
        dialog.dismiss()
        // Unticking system apps hides Sys again.
        sort(again, by = 1, direction = 1, system = false)
        assertFalse(names(again.rv(R.id.rvListApp)).contains("Sys"))
    }

    @Test
    fun searchAndSortBeforeTheListHasLoadedLeaveItToTheLoad() {
        val tasks = ArrayList<Runnable>()
        // Every AsyncTask is queued here instead of run, so the list stays unloaded while search
        // and sort are used.
        ShadowPausedAsyncTask.overrideExecutor { tasks.add(it) }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<EditText>(R.id.search_app).setText("alp")
        idle(500)
        home.findViewById<View>(R.id.sort_app).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dl_ok_bt).performClick()
        // While nothing has run, exactly two tasks are queued.
        assertEquals(2, tasks.size)
        // Running them loads the list, and it shows Alpha and Beta although alp was typed, so the
        // earlier search is not applied.
        tasks.forEach { it.run() }
        idle()
        assertEquals(View.VISIBLE, home.rv(R.id.rvListApp).visibility)
        assertTrue(names(home.rv(R.id.rvListApp)).containsAll(listOf("Alpha", "Beta")))
    }

    @Test
    fun sortOrdersEachFieldInBothDirections() {
        // The five fields, index 0 to 4, expect for direction true: names ascending; packages a.c,
        // c.a, z.b; the 2021 date first and the 2019 one last; the true status last; the system
        // item last.
        val items = listOf(item("Cam", "c.a", "01/01/2020", status = false, system = false),
                item("Alp", "z.b", "05/03/2021", status = true, system = false),
                item("Bee", "a.c", "10/12/2019", status = false, system = true))
        // Ties keep input order for direction true, Cam before Bee on status and Cam before Alp on
        // system. Direction false expects the whole list reversed, ties included.
        val ascending = listOf(listOf("Alp", "Bee", "Cam"), listOf("Bee", "Cam", "Alp"), listOf("Alp", "Cam", "Bee"),
                listOf("Cam", "Bee", "Alp"), listOf("Cam", "Alp", "Bee"))
        ListAppAdapter.setShowSysApp(false)
        ascending.forEachIndexed { field, expected ->
            for (direction in listOf(true, false)) {
                val adapter = ListAppAdapter(app, items)
                // done starts GONE, and the test waits until sortBy has made it VISIBLE before
                // reading the order.
                val done = View(app).apply { visibility = View.GONE }
                adapter.sortBy(field, direction, false, android.animation.ObjectAnimator(), View(app), done, app)
                TestSupport.waitFor { done.visibility == View.VISIBLE }
                assertEquals("field $field", if (direction) expected else expected.reversed(), names(adapter))
            }
        }
    }

    // ---- 4. Drawer and menus

    @Test
    fun backOpensDrawerThenConfirmsExitAndMenusOpenTheirScreens() {
        val home = home()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The first back press opens the drawer instead of leaving.
        home.onBackPressed()
        idle(1000)
        drawer.computeScroll() // a frame: the drawer's slide settles
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, back asks to confirm exit, and the positive button finishes Home.
        home.onBackPressed()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.dialog_confirm_exit), shadowOf(confirm).message)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(home.isFinishing)

        // Home is finishing but not destroyed under Robolectric, so its navigation menu still
        // handles actions.
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        // Each call takes the next started activity off the queue, so every assertion sees only
        // what that menu item started.
        val opened = { id: Int -> menu.performIdentifierAction(id, 0); shadowOf(home).nextStartedActivity }
        assertEquals(FolderListActivity::class.java.name, opened(R.id.nav_gallery).component!!.className)
        assertEquals(SettingActivity::class.java.name, opened(R.id.nav_manage).component!!.className)
        assertEquals(AboutUsActivity::class.java.name, opened(R.id.nav_about_us).component!!.className)
        assertEquals(HelpActivity::class.java.name, opened(R.id.nav_help).component!!.className)
        // Share starts a chooser, and the intent wrapped inside it carries the share_body text.
        val share = opened(R.id.nav_share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("market://details?id=com.fenrilor.lockapp", opened(R.id.nav_rate).dataString)
        // The two shortcut layouts open the same screens as the gallery and manage items.
        home.findViewById<View>(R.id.imageMenuLayout).performClick()
        assertEquals(FolderListActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.settingMenuLayout).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    // ---- 5. Permissions

    @Test
    fun accessibilityGuideOpensSettingsByButtonOrAfter20s() {
        // With accessibility off, Home shows a guide dialog whose button opens accessibility
        // settings.
        accessibility(false)
        val home = home()
        val guide = ShadowAlertDialog.getLatestAlertDialog()
        guide.findViewById<View>(R.id.dismissDialog).performClick()
        idle()
        assertAccessibilitySettings(home)

        val other = home()
        // Left alone, the guide opens nothing for 19 seconds. At 20 seconds it dismisses itself
        // and opens the same settings.
        idle(19_000)
        assertNull(shadowOf(other).nextStartedActivityForResult)
        idle(1_000)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertAccessibilitySettings(other)
    }

    @Test
    fun grantedAccessStartsServiceAndAsksForOverlays() {
        // Accessibility is on but overlay drawing is not, so Home starts the detecting service and
        // asks for overlay permission for its own package under REQUEST_CODE.
        ShadowSettings.setCanDrawOverlays(false)
        val home = home()
        assertEquals(WindowChangeDetectingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val overlay = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        assertEquals("package:com.fenrilor.lockapp", overlay.intent.dataString)
        assertEquals(HomeActivity.REQUEST_CODE, overlay.requestCode)
    }

    @Test
    fun screenOffClosesHomeThroughExitActivity() {
        val home = home()
        // Screen off finishes Home and starts ExitActivity with FLAG_ACTIVITY_CLEAR_TASK set.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertTrue(home.isFinishing)
        val exit = shadowOf(app).nextStartedActivity
        assertEquals(ExitActivity::class.java.name, exit.component!!.className)
        assertTrue(exit.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    // ---- 6. Config and pages

    @Test
    fun newerVersionOffersStoreAndPagesShowTheConfiguredWeb() {
        // A server version code of 2 makes Home offer an update, where 1 in the next test gives
        // none. The URLs set here are what the two pages load.
        TestSupport.startServer(ApiServer(versionCode = 2, showHelp = true, helpUrl = "http://help.test/",
                showAboutUs = true, aboutUsUrl = "http://about.test/"))
        val home = home()
        TestSupport.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.dialog_new_version), shadowOf(offer).message)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.fenrilor.lockapp", shadowOf(home).nextStartedActivity.dataString)

        assertEquals("http://about.test/", webShown(Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()))
        assertEquals("http://help.test/", webShown(Robolectric.buildActivity(HelpActivity::class.java).setup().get()))
    }

    @Test
    fun pagesShowBuiltInTextWithoutConfigPermissionOrNetwork() {
        // Before any config has been fetched, Help shows its built-in text.
        assertNull(webShown(Robolectric.buildActivity(HelpActivity::class.java).setup().get()))
        TestSupport.startServer(ApiServer(versionCode = 1, showAboutUs = true, aboutUsUrl = "http://about.test/"))
        home()
        // showHelp is left unset, so Help keeps its built-in text even once a config is loaded.
        TestSupport.waitFor { AppManager.config(app) != null }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(webShown(Robolectric.buildActivity(HelpActivity::class.java).setup().get()))
        // With no active network, About us shows its built-in text although the config allows its
        // page.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertNull(webShown(Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()))
    }

    // ---- helpers

    private fun home(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The list's adapter is set only once the apps have loaded, so the wait is needed before
        // any test reads it.
        TestSupport.waitFor { home.rv(R.id.rvListApp).adapter != null }
        return home
    }

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Advances the paused main looper's clock by ms and runs everything then due; with 0 it runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Writes the enabled accessibility services setting: this app's detecting service when on,
     * null when off.
     */
    private fun accessibility(on: Boolean) = Settings.Secure.putString(app.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            if (on) "com.fenrilor.lockapp/.service.WindowChangeDetectingService" else null)

    /**
     * Builds an app item with no icon. Date, lock status and system flag default to 01/01/2020,
     * false and false.
     */
    private fun item(name: String, pkg: String, date: String = "01/01/2020", status: Boolean = false, system: Boolean = false) =
            com.fenrilor.lockapp.common.ItemAppInfo(name, pkg, null, date, status, system)

    private fun holders(rv: RecyclerView) = holders(rv.adapter as ListAppAdapter)

    /**
     * Creates and binds one holder per adapter position against a bare FrameLayout, so every item
     * is read without laying out the RecyclerView.
     */
    private fun holders(adapter: ListAppAdapter) = (0 until adapter.itemCount).map {
        adapter.onCreateViewHolder(FrameLayout(app), 0).apply { adapter.onBindViewHolder(this, it) }
    }

    private fun names(rv: RecyclerView) = names(rv.adapter as ListAppAdapter)

    private fun names(adapter: ListAppAdapter) = holders(adapter).map { it.appName.text.toString() }

    private fun sort(home: HomeActivity, by: Int, direction: Int, system: Boolean) {
        home.findViewById<View>(R.id.sort_app).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Spinner>(R.id.dl_sort_by).setSelection(by)
        dialog.findViewById<Spinner>(R.id.dl_sort_direction).setSelection(direction)
        dialog.findViewById<CheckBox>(R.id.dl_show_system_cbx).isChecked = system
        dialog.findViewById<View>(R.id.dl_ok_bt).performClick()
        // The list shows again only when the sort is done, so waiting for VISIBLE keeps the caller
        // from reading a half-sorted list.
        TestSupport.waitFor { home.rv(R.id.rvListApp).visibility == View.VISIBLE }
    }

    private fun assertAccessibilitySettings(home: HomeActivity) {
        val settings = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.action)
        assertEquals(HomeActivity.ACCESS_GRANTED_CODE, settings.requestCode)
        // A new task would answer at once with RESULT_CANCELED.
        assertEquals(0, settings.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** The URL the page loaded into its web view, or null when it shows its built-in text. */
    private fun webShown(page: Activity): String? {
        val web = page.findViewById<View>(R.id.layoutWeb).visibility == View.VISIBLE
        // The web and built-in layouts must be exclusive: the web one is visible exactly when the
        // default one is GONE.
        assertEquals(web, page.findViewById<View>(R.id.layoutDefault).visibility == View.GONE)
        return if (web) shadowOf(page.findViewById<WebView>(R.id.wvHelpContent)).lastLoadedUrl else null
    }
}
