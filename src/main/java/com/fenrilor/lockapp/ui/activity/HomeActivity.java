/*
 * Main screen of an app locker: it lists installed apps with their lock status, and handles
 * first-run setup and the permission prompts. On create, a missing security record in Realm sends
 * the user to register a pattern, and the view setup waits for that result. Otherwise the activity
 * either asks for accessibility access or starts the window-change service, then builds the view.
 * The view has two lists: special apps parsed from an XML resource with their status read from
 * Realm, and all other installed apps, loaded on a background thread with the special ones
 * removed. Lifecycle callbacks broadcast whether this screen is showing, and a screen-off receiver
 * closes the app.
 */
package com.fenrilor.lockapp.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenrilor.lockapp.R;
import com.fenrilor.lockapp.common.AppManager;
import com.fenrilor.lockapp.common.CommonUtils;
import com.fenrilor.lockapp.common.ItemAppInfo;
import com.fenrilor.lockapp.common.PermissionUtils;
import com.fenrilor.lockapp.model.realm.RLockApp;
import com.fenrilor.lockapp.model.realm.RSercurity;
import com.fenrilor.lockapp.service.WindowChangeDetectingService;
import com.fenrilor.lockapp.ui.adapter.ListAppAdapter;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Two RecyclerViews share one loading spinner, and both the sort dialog and the search box act
 * only on the general list through listAppAdapter. The Realm instance opened in onCreate belongs
 * to this activity and is closed in onDestroy.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private List<ItemAppInfo> app;
    private AppManager appManager;
    private List<ItemAppInfo> appSpecialLst;
    /**
     * Request codes that onActivityResult uses to tell apart the accessibility settings screen,
     * the overlay permission screen and the pattern registration screen.
     */
    public static final int ACCESS_GRANTED_CODE = 5482, REQUEST_CODE = 5483, REQUEST_REGISTER_PATTERN = 5583;
    ListAppAdapter listAppAdapter, specialListAdt;
    /**
     * Created during field initialisation on the main thread, so delayed search filtering runs on
     * the UI thread where the adapter can be touched.
     */
    Handler handler = new Handler();
    /**
     * Time in milliseconds of the last non-empty text edit, read by inputFinishChecker.
     */
    private long lastTextEdit = 0;
    private Realm realm = null;
    private Runnable inputFinishChecker;
    @BindView(R.id.progressBar)
    ProgressBar loading;
    @BindView(R.id.rvListApp)
    RecyclerView rvListApp;
    @BindView(R.id.rvSpecialApp)
    RecyclerView rvSpecialApp;
    @BindView(R.id.group_spec_title)
    TextView textViewGroupSpec;
    @BindView(R.id.search_app)
    TextView searchApp;
    @BindView(R.id.sort_app)
    RelativeLayout sortApp;
    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // Reads the stored sort settings before any list is built, so the sort dialog opens with
        // the saved choices. Integer.parseInt throws if a stored value is not numeric.
        AppManager.checkVersion(this);

        /*----------------receiver to receive action turn screen off ---------------------*/
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole life
        // of the activity.
        registerReceiver(screenStateReceiver, filter);

        // The editor is kept in a field so the sort dialog's OK button can save preferences
        // without fetching a new one.
        editor = CommonUtils.getSharedPreferences(this).edit();
        /*  get user saved preference*/
        sortObj = new SortSetting(
                Integer.parseInt(CommonUtils.getUserPref("sort_pos", "0", this)),
                Integer.parseInt(CommonUtils.getUserPref("direction", "0", this)),
                Boolean.parseBoolean(CommonUtils.getUserPref("sys_app", "false", this))
        );


        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //set up data
        realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());

        RSercurity rSercurity = realm.where(RSercurity.class).findFirst();
        // No security record means no pattern has been registered yet. initView is not called on
        // this path, and onActivityResult builds the view only once registration returns
        // RESULT_OK.
        if (rSercurity == null) {
            Intent i = new Intent(this, UnlockPatternActivity.class);
            i.putExtra("K_PACKAGE_NAME", this.getPackageName());
            i.putExtra("K_UNLOCK_TYPE", 1);
            i.putExtra("first_register", true);
            startActivityForResult(i, REQUEST_REGISTER_PATTERN);

            // Marks this app itself as locked. Both branches end with status true, whether they
            // update the existing record or create a new one, and copyToRealmOrUpdate needs the
            // open transaction around it.
            RLockApp customApp = realm.where(RLockApp.class).equalTo("packageName", this.getPackageName()).findFirst();
            if (customApp != null) {
                realm.beginTransaction();
                customApp.setStatus(true);
                realm.copyToRealmOrUpdate(customApp);
                realm.commitTransaction();
            } else {
                realm.beginTransaction();
                customApp = new RLockApp();
                customApp.setPackageName(this.getPackageName());
                customApp.setStatus(true);
                realm.copyToRealmOrUpdate(customApp);
                realm.commitTransaction();
            }

            // Tells listeners that this package has just been checked for locking, using the same
            // extras the lock toggle carries.
            Intent intentReceiver = new Intent("RECEIVER_REGISTER_LOCK_APP");
            intentReceiver.putExtra("K_IS_CHECKED", true);
            intentReceiver.putExtra("K_PACKAGE_NAME", this.getPackageName());
            sendBroadcast(intentReceiver);

        } else {
            // With accessibility disabled, the guide dialog leads to the settings screen, and the
            // service is started later in onActivityResult under ACCESS_GRANTED_CODE.
            if (!PermissionUtils.isAccessibilityEnabled(this)) {
                showDialogPermissionGuide();
            } else {
                /* check window change*/
                Intent intent1 = new Intent(HomeActivity.this, WindowChangeDetectingService.class);
                // From API 26, startForegroundService is used to start the detecting service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent1);
                } else {
                    this.startService(intent1);
                }

            }
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same home_activity_state broadcast goes out from onStart and onResume (true) and
        // from onPause and onDestroy (false), so listeners can follow whether this screen is in
        // front.
        Intent intent = new Intent("home_activity_state");
        intent.putExtra("home_activity_state", true);
        sendBroadcast(intent);

        // check permission grant to make other app on top

        if(PermissionUtils.isAccessGranted(this)){
            // The overlay check needs Settings.canDrawOverlays, which exists only from API 23. It
            // runs only after PermissionUtils.isAccessGranted returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkDrawOverlayPermission();
            }
        }

    }

    @Override
    protected void onPause() {
        Intent intent = new Intent("home_activity_state");
        intent.putExtra("home_activity_state", false);
        sendBroadcast(intent);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent("home_activity_state");
        intent.putExtra("home_activity_state", true);
        sendBroadcast(intent);
    }

    /**
     * Parses R.xml.list_app into items. Each start tag whose name contains "app" starts a record,
     * and the next three TEXT events are taken in order as name, package and content. Lock status
     * comes from the activity's Realm, so this must run on the main thread that opened it.
     */
    private List<ItemAppInfo> getItemLst(Activity activity)
            throws XmlPullParserException, IOException {

        XmlResourceParser listApp = activity.getResources().getXml(R.xml.list_app);
        List<ItemAppInfo> list = new ArrayList<>();

        // Advances once before reading the event type, so the loop starts from the event after the
        // document start.
        listApp.next();
        int event = listApp.getEventType();

        PackageManager mPackageManager = getPackageManager();

        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (listApp.getName().contains("app")) {
                    ItemAppInfo itemAppInfo = new ItemAppInfo();
                    // Skips any non-text events (nested start tags, for example) until the next
                    // text node. The same pattern repeats for the package and content fields, so
                    // the XML must keep that order.
                    while (event != XmlPullParser.TEXT) {
                        event = listApp.next();
                    }
                    String appName = listApp.getText().trim();
                    itemAppInfo.setAppName(appName);

                    // Moves past the text just read, so the next skip loop does not stop on that
                    // same TEXT event.
                    event = listApp.next();
                    while (event != XmlPullParser.TEXT) {
                        event = listApp.next();
                    }
                    String packName = listApp.getText().trim();
                    itemAppInfo.setPackageName(packName);

                    event = listApp.next();
                    while (event != XmlPullParser.TEXT) {
                        event = listApp.next();
                    }
                    String content = listApp.getText().trim();
                    itemAppInfo.setContent(content);

                    Drawable appIcon;
                    try{
                        // An app listed in the XML but not installed throws NameNotFoundException
                        // and gets the default icon, so it still appears in the list.
                        appIcon = mPackageManager.getApplicationInfo(itemAppInfo.getPackageName(), 0)
                                .loadIcon(mPackageManager);
                    } catch (PackageManager.NameNotFoundException e){
                        appIcon = getResources().getDrawable(R.drawable.app_default_icon);
                    }

                    itemAppInfo.setIcon(appIcon);

                    RLockApp lockApp = realm.where(RLockApp.class).equalTo("packageName",itemAppInfo.getPackageName()).findFirst();

                    // Apps with no Realm record are shown as unlocked.
                    if (lockApp != null)
                        itemAppInfo.setStatus(lockApp.isStatus());
                    else
                        itemAppInfo.setStatus(false);

                    list.add(itemAppInfo);
                }
            }

            event = listApp.next();
        }

        return list;
    }

    /**
     * Called either from onCreate or after pattern registration succeeds. It wires the toolbar and
     * drawer, fills the special list at once, loads the full app list in the background, and sets
     * up sorting, searching and menu shortcuts.
     */
    private void initView() {

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //set layout for 2 recycle view
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // The spinner stays visible, and the general list stays hidden, until the background
        // task's onPostExecute swaps them.
        loading.setVisibility(View.VISIBLE);
        ObjectAnimator animROT = CommonUtils.showLoadingBar(loading);

        rvListApp.setVisibility(View.GONE);

        // show list app special
        try {
            // If parsing throws, the stack trace is printed and rvSpecialApp is left without an
            // adapter.
            appSpecialLst = getItemLst(this);
            specialListAdt = new ListAppAdapter(this, appSpecialLst);
            llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvSpecialApp.setLayoutManager(llm);
            rvSpecialApp.setHasFixedSize(true);
            rvSpecialApp.setNestedScrollingEnabled(false);

            rvSpecialApp.setAdapter(specialListAdt);

        } catch (Exception e) {
            e.printStackTrace();
        }


        appManager = new AppManager(getApplicationContext());

        // The three execute arguments arrive as params and are kept in args. onPostExecute casts
        // them by position as animator, progress view and list view, so the order in execute must
        // match.
        AsyncTask<Object, Integer, Void> async = new AsyncTask<Object, Integer, Void>() {
            private Object[] args;

            // Read when the task is created on the main thread, so the background query and the
            // adapter's show-system flag use the same value.
            private Boolean isSys = Boolean.parseBoolean(CommonUtils.getUserPref("sys_app", "false", HomeActivity.this));

            @Override
            protected Void doInBackground(Object... params) {
                args = params;
                try {
                    // Opens a separate Realm in try-with-resources, because a Realm instance is
                    // confined to the thread that opened it and the activity's own instance cannot
                    // be used here.
                    try (Realm realm1 = Realm.getInstance(new RealmConfiguration.Builder()
                            .deleteRealmIfMigrationNeeded().build())) {
                        app = appManager.getListAllApps(isSys, realm1);
                        // Drops every app already shown in the special list. The result is
                        // assigned to the shared field app, which onPostExecute reads on the main
                        // thread.
                        app = removeDuplicatedApp(app, appSpecialLst);
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    // An OutOfMemoryError during the load is logged instead of crashing the task,
                    // and onPostExecute still runs.
                    CommonUtils.log(new Exception(outOfMemoryError.getCause()));
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                ((ObjectAnimator) args[0]).cancel();
                ((View) args[1]).setVisibility(View.GONE);
                ((View) args[2]).setVisibility(View.VISIBLE);
                listAppAdapter = new ListAppAdapter(HomeActivity.this, app);

                LinearLayoutManager llm = new LinearLayoutManager(HomeActivity.this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);

                // Sets a flag on the adapter's companion, which is shared by every ListAppAdapter
                // instance and not just this one.
                ListAppAdapter.Companion.setShowSysApp(isSys);

                rvListApp.setLayoutManager(llm);
                rvListApp.setHasFixedSize(true);
                rvListApp.setNestedScrollingEnabled(false);
                rvListApp.setAdapter(listAppAdapter);
            }
        };
        async.execute(animROT, loading, rvListApp);


        sortApp.setOnClickListener((View v) ->
                //configure sort
                showDialogSortApp());

        // Runs 500 ms after the last non-empty edit. For example, typing at t=1000 posts it for
        // 1500, and a keystroke at t=1200 removes that post and reposts for 1700, so only the
        // pause after typing filters.
        inputFinishChecker = new Runnable() {
            public void run() {
                if (System.currentTimeMillis() > lastTextEdit) {
                    CharSequence str =  searchApp.getText();
                    // A search typed before the background load finishes has no adapter to filter,
                    // so it is skipped.
                    if (listAppAdapter != null) {
                        listAppAdapter.filterBy(str);
                    }
                }
            }
        };

        searchApp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change cancels the pending filter. afterTextChanged then reposts it, or
                // resets the filter when the box is empty.
                handler.removeCallbacks(inputFinishChecker);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    lastTextEdit = System.currentTimeMillis();
                    handler.postDelayed(inputFinishChecker, 500);
                } else {
                    if (listAppAdapter != null) {
                        listAppAdapter.resetFilter();
                    }
                }
            }
        });

        // Toggles the special list between a large and a small height. With list_sys_normal_h at
        // 600 px, a current height of 300 expands to 600, while 590 (not below 580) collapses to
        // list_sys_small_h. The 20 px margin absorbs small height differences.
        textViewGroupSpec.setOnClickListener(v -> {
            int listHeight_Big = getResources().getDimensionPixelSize(R.dimen.list_sys_normal_h);

            if ((rvSpecialApp.getHeight()) < listHeight_Big - 20) {
                ViewGroup.LayoutParams layoutParams = rvSpecialApp.getLayoutParams();
                layoutParams.height = listHeight_Big;
                rvSpecialApp.setLayoutParams(layoutParams);

            } else {
                ViewGroup.LayoutParams layoutParams = rvSpecialApp.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.list_sys_small_h);
                rvSpecialApp.setLayoutParams(layoutParams);
            }
        });

        findViewById(R.id.imageMenuLayout).setOnClickListener((View v) -> {
            Intent it = new Intent(HomeActivity.this, FolderListActivity.class);
            startActivity(it);
        });

        findViewById(R.id.settingMenuLayout).setOnClickListener((View v) -> {
            Intent settingIntent = new Intent(HomeActivity.this, SettingActivity.class);
            startActivity(settingIntent);
        });

    }

    /**
     * Returns the apps from listAll whose package name is not in listApp, with later duplicates by
     * package name dropped and the first occurrence kept. For example, packages [a,b,a,c] with
     * special [b] give [a,a,c] after the first pass and [a,c] after the second. Both passes
     * compare nested lists, so the cost grows with the product of the sizes.
     */
    private List<ItemAppInfo> removeDuplicatedApp(List<ItemAppInfo> listAll, List<ItemAppInfo> listApp){
        int sizeAll = listAll.size();
        int sizeAp = listApp.size();

        boolean isExisted;
        List<ItemAppInfo> lst = new ArrayList<>();
        for (int i = 0; i < sizeAll; i++) {
            // keep only apps that are not in the special list
            boolean isSpecial = false;
            for (int j = 0; j < sizeAp; j++) {
                String namePackageAll = listAll.get(i).getPackageName();
                String namePackageAp = listApp.get(j).getPackageName();
                if (namePackageAll.equals(namePackageAp)) {
                    isSpecial = true;
                    break;
                }
            }
            if (!isSpecial)
                lst.add(listAll.get(i));
        }

        List<ItemAppInfo> lstFilter = new ArrayList<>();
        for (ItemAppInfo item :
                lst) {
            isExisted = false;
            for (ItemAppInfo item1 :
                    lstFilter) {
                if (item.getPackageName().equals(item1.getPackageName())) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted)
                lstFilter.add(item);
        }
        return lstFilter;
    }

    @Override
    public void onBackPressed() {
        // The first back press opens the drawer. Only when the drawer is already open does back
        // ask to confirm exiting.
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START);
        } else {
            CommonUtils.dialogConfirm(this, R.string.dialog_confirm, R.string.dialog_confirm_exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent intent = new Intent("home_activity_state");
        intent.putExtra("home_activity_state", false);
        sendBroadcast(intent);

        // Unregisters the screen-off receiver and closes the Realm opened in onCreate. Both must
        // happen only once, here.
        unregisterReceiver(screenStateReceiver);
        realm.close();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Drawer actions mirror the image and setting shortcuts set up in initView. The drawer is
        // closed after any selection, including ids not handled here.
        if (id == R.id.nav_gallery) {
            Intent it = new Intent(HomeActivity.this, FolderListActivity.class);
            startActivity(it);
        } else if (id == R.id.nav_manage) {
            Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            CommonUtils.shareApp(HomeActivity.this, getString(R.string.share_title), getString(R.string.share_body));
        } else if (id == R.id.nav_about_us) {
            startActivity(new Intent(HomeActivity.this, AboutUsActivity.class));
        } else if (id == R.id.nav_rate) {
            // rate app on play store
            CommonUtils.showGooglePlay(HomeActivity.this);
        } else if (id == R.id.nav_help) {
            startActivity(new Intent(HomeActivity.this, HelpActivity.class));
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private SharedPreferences.Editor editor;
    private SortSetting sortObj;

    /**
     * Holds the sort dialog's choices: pos and direction are spinner indexes, and isSysApp is the
     * show-system checkbox. It is loaded from preferences in onCreate and written back by the OK
     * button.
     */
    public class SortSetting {
        public int pos;
        public int direction;
        public boolean isSysApp;

        SortSetting(int pos, int direction, boolean isSysApp) {
            this.pos = pos;
            this.direction = direction;
            this.isSysApp = isSysApp;
        }
    }

    /**
     * Builds the sort dialog from the current sortObj. On OK it saves the choices, shows the
     * spinner, hides the general list and sorts in the background.
     */
    private void showDialogSortApp() {
        final Dialog dlg = new Dialog(this);
        LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // getSystemService may return null. In that case the dialog is not shown.
        if(inflater == null) { Log.e("Error", "NullPointerException: LayoutInflater inflater");
            return;
        }

        View view = inflater.inflate(R.layout.dialog_sort_app, null, false);

        final Spinner sortBy = view.findViewById(R.id.dl_sort_by);
        ArrayAdapter<CharSequence> adapterSort = ArrayAdapter.createFromResource(this, R.array.sort_by, R.layout.spinner);
        adapterSort.setDropDownViewResource(R.layout.spinner);
        sortBy.setAdapter(adapterSort);

        final Spinner sortDirection = view.findViewById(R.id.dl_sort_direction);
        ArrayAdapter<CharSequence> adapterDirection = ArrayAdapter.createFromResource(this, R.array.sort_direction, R.layout.spinner);
        adapterDirection.setDropDownViewResource(R.layout.spinner);
        sortDirection.setAdapter(adapterDirection);

        final CheckBox showSysApp = view.findViewById(R.id.dl_show_system_cbx);

        Button btDialogOK = view.findViewById(R.id.dl_ok_bt);

        // Spinner indexes come straight from preferences, so they must stay within the lengths of
        // the sort_by and sort_direction arrays.
        sortBy.setSelection(sortObj.pos);
        sortDirection.setSelection(sortObj.direction);
        showSysApp.setChecked(sortObj.isSysApp);

        btDialogOK.setOnClickListener(v -> {

            // sortObj is updated before saving, so both the stored preferences and the next dialog
            // reflect this choice.
            sortObj.pos = sortBy.getSelectedItemPosition();
            sortObj.direction = sortDirection.getSelectedItemPosition();
            sortObj.isSysApp = showSysApp.isChecked();

            /*  save user preference */
            CommonUtils.saveUserPref(sortObj, editor);

            loading.setVisibility(View.VISIBLE);
            ObjectAnimator animROT1 = CommonUtils.showLoadingBar(loading);
            dlg.dismiss();

            rvListApp.setVisibility(View.GONE);

            // The four params (animator, progress view, list view, application context) are handed
            // on to listAppAdapter.sortBy, which receives them as its last argument.
            new AsyncTask<Object, Integer, Void>() {

                @Override
                protected Void doInBackground(Object... params) {
                    // Direction index 0 means false, and any other index means true. Before the
                    // background load has built the adapter there is no list to sort yet.
                    if (listAppAdapter != null) listAppAdapter.sortBy(sortBy.getSelectedItemPosition(),
                            sortDirection.getSelectedItemPosition() != 0,
                            showSysApp.isChecked(), params);
                    return null;
                }
            }.execute(animROT1, loading, rvListApp, getApplicationContext());
        });


        dlg.setContentView(view);
        dlg.show();

    }

    /**
     * Opens the system overlay-permission screen for this package only when the permission is
     * missing. The result returns under REQUEST_CODE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkDrawOverlayPermission() {
        /*
         * check if we already  have permission to draw over other apps
         */
        if (!Settings.canDrawOverlays(this)) {
            /* if not construct intent to request permission*/
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + this.getPackageName()));
            /* request permission via start activity for result */
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE){
            if(Settings.canDrawOverlays(this)){

            }
        }
        else if (requestCode == ACCESS_GRANTED_CODE) {
            // The service starts only when the settings screen returns RESULT_OK. A failure to
            // start it is logged and not rethrown.
            if (resultCode == RESULT_OK) {
                /*  checking window change*/
                try {
                    Intent intent = new Intent(HomeActivity.this, WindowChangeDetectingService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        this.startService(intent);
                    }
                } catch (Exception e) {
                    CommonUtils.log(e);
                }
            }
        } else if (REQUEST_REGISTER_PATTERN == requestCode && resultCode == RESULT_OK) {
            // Completes the first-run path from onCreate: once the pattern is registered, this
            // applies the same accessibility check and then builds the view. A cancelled
            // registration leaves the view unbuilt.
            if (!PermissionUtils.isAccessibilityEnabled(this)) {
                showDialogPermissionGuide();

            } else {
                /* check window change*/
                Intent intent = new Intent(HomeActivity.this, WindowChangeDetectingService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    this.startService(intent);
                }

            }

            initView();
        }

    }

    /**
     * When the screen turns off, this screen closes and ExitActivity.exitApplication is called
     * with the receiver's context.
     */
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            ExitActivity.exitApplication(context);
        }
    };


    /**
     * Opens a vendor-specific auto-start management screen for three device brands, matched
     * case-insensitively against Build.BRAND. Other brands get no action.
     */
    private void handlerAutoStartService(){
        if("xiaomi".equalsIgnoreCase(android.os.Build.BRAND)){
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            startActivity(intent);
        }else if("Letv".equalsIgnoreCase(android.os.Build.BRAND)){
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity"));
            startActivity(intent);
        }else if("Honor".equalsIgnoreCase(android.os.Build.BRAND)){
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            startActivity(intent);
        }


    }

    /**
     * Shows a borderless guide dialog that closes itself after 20 seconds. However it is closed
     * (button, timeout or back), onDismiss opens the accessibility settings screen for result
     * under ACCESS_GRANTED_CODE.
     */
    public void showDialogPermissionGuide() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.permission_overlay, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(dialogLayout);

        Button btDismissDlg = dialogLayout.findViewById(R.id.dismissDialog);

        AlertDialog alert = builder.create();
        Window window = alert.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
        }

        // requestWindowFeature must come before show() to take effect.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The timeout may fire after the activity's window is gone, so a failing dismiss
                // is logged instead of thrown.
                try {
                    alert.dismiss();
                } catch (Exception e) {
                    CommonUtils.log(e);
                }
            }
        };

        btDismissDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancels the pending timeout so a manual dismissal is not followed by a second
                // dismiss call.
                handler.removeCallbacks(runnable);
                try {
                    Intent myIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

                    // NO_HISTORY keeps the settings screen out of the back stack once the user
                    // leaves it.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    startActivityForResult(myIntent, ACCESS_GRANTED_CODE);
                } catch (Exception e) {
                    // If no activity can handle the accessibility settings intent, the user sees a
                    // toast and the failure is logged.
                    Toast.makeText(
                            HomeActivity.this,
                            getResources().getString(R.string.accessibility_grant_error),
                            Toast.LENGTH_LONG).show();

                    CommonUtils.log(e);
                }
            }
        });

        handler.postDelayed(runnable, 20000); //timeout: 20s

    }


}
