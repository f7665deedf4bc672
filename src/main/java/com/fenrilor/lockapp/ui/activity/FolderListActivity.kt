/*
 * Shows the folders stored in Realm in a RecyclerView, either as a five-column grid or as a
 * vertical list, and lets the user add new folders through a dialog. Each query result is copied
 * into one shared list that the adapter holds, so every refresh goes through initData, which
 * refills that list in place and notifies the adapter. The Realm instance is opened in onCreate
 * and closed in onDestroy, so all reads and writes must happen between those two calls.
 */
package com.fenrilor.lockapp.ui.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.model.realm.RFolder
import com.fenrilor.lockapp.ui.adapter.FolderAdapter

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort

import java.util.Date

import org.jetbrains.anko.sdk25.coroutines.onClick

class FolderListActivity : AppCompatActivity() {

    @BindView(R.id.rvFolder) lateinit var rvFolder: RecyclerView
    @BindView(R.id.fabCreateFolder) lateinit var fabCreateFolder: FloatingActionButton
    @BindView(R.id.tvEmpty) lateinit var tvEmpty: TextView
    @BindView(R.id.adView) lateinit var adView: AdView

    private lateinit var folderAdapter: FolderAdapter
    /**
     * The same list instance is handed to FolderAdapter, so it must be cleared and refilled, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private lateinit var folderList: MutableList<RFolder>
    private lateinit var folderResults: RealmResults<RFolder>
    lateinit var realm: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_list)
        ButterKnife.bind(this)

        folderList = mutableListOf()
        // A schema change deletes the stored folders instead of migrating them.
        realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        initViews()
    }

    private fun initViews() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar!!.title = getString(R.string.folder_list_title)

        // The adapter must exist before gridView runs, because gridView sets its isGrid flag.
        folderAdapter = FolderAdapter(this, folderList)
        gridView()

        fabCreateFolder.onClick {
            showDialogCreateNewFolder()
        }
    }

    private fun listView(){
        folderAdapter.isGrid = false
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        rvFolder.layoutManager = llm
        rvFolder.adapter = folderAdapter
        initData()
    }

    private fun gridView() {
        folderAdapter.isGrid = true
        rvFolder.layoutManager = GridLayoutManager(this, 5)
        rvFolder.adapter = folderAdapter
        initData()
    }

    /**
     * Loads folders newest first and shows tvEmpty only when there are none. copyFromRealm
     * detaches the objects, so the adapter works on a snapshot that later writes don't change
     * until initData runs again.
     */
    internal fun initData() {
        folderResults = realm.where(RFolder::class.java).sort("createdDate", Sort.DESCENDING).findAll()
        tvEmpty.visibility = if (folderResults.isNotEmpty()) View.GONE else View.VISIBLE

        folderList.clear()
        folderList.addAll(realm.copyFromRealm(folderResults))
        folderAdapter.notifyDataSetChanged()
    }

    private fun showDialogCreateNewFolder(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_new_folder)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is the first value from CommonUtils.ScreenSize times 7, integer-divided by 8;
        // for example, 1080 gives 7560 / 8 = 945.
        dialog.window.setLayout(CommonUtils.ScreenSize(this)[0] * 7/8, ViewGroup.LayoutParams.WRAP_CONTENT)

        val edtFolderName = dialog.findViewById<EditText>(R.id.edtFolderName)
        val btnSubmit = dialog.findViewById<Button>(R.id.btnSubmit)
        btnSubmit.onClick {
            val folderName = edtFolderName.text.toString()
            // A blank or whitespace-only name does nothing and leaves the dialog open.
            if(!folderName.isBlank()){
                realm.executeTransaction {
                    // The next id is the highest stored id plus one, or 1 when no folder exists;
                    // for example, a maximum of 4 gives 5. The read and the insert share one
                    // transaction.
                    val maxId = realm.where(RFolder::class.java).max("id")
                    val newId: Int = if (maxId!=null) maxId.toInt() + 1 else 1

                    val newFolder = RFolder()
                    newFolder.id = newId
                    newFolder.name = folderName
                    newFolder.createdDate = Date()
                    newFolder.lastModified = Date()
                    realm.insertOrUpdate(newFolder) // Persist it
                    dialog.dismiss()

                    // Runs inside the transaction after the insert, so the refreshed query already
                    // includes the new folder.
                    initData()
                    edtFolderName.setText("")
                }
            }
        }

        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        btnCancel.onClick { dialog.dismiss() }

        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.folder, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item matches no branch and goes to the superclass.
        return when (item?.itemId) {
            android.R.id.home -> {
                this.finish()
                true
            }
            R.id.menuSortGrid -> {
                gridView()
                true
            }
            R.id.menuSortList -> {
                listView()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed after super.onDestroy; no Realm query or transaction may run after this.
        realm.close()
    }
}
