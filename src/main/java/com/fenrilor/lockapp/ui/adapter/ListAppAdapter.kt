/*
 * A RecyclerView adapter that lists installed apps, each with a checkbox that stores a lock
 * status. It keeps two lists: listItemStatic holds the full set, and listItem is the view derived
 * from it by filterBy, resetFilter or sortCallBack. sortBy starts DoAsync, which may reload the
 * apps in the background and then hands the list to sortCallBack on the main thread. Toggling a
 * checkbox updates both lists, writes the status to Realm and sends a broadcast. The companion
 * flag showSysApp is shared by every adapter and every task.
 */
package com.fenrilor.lockapp.ui.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.fenrilor.lockapp.R
import com.fenrilor.lockapp.common.AppManager
import com.fenrilor.lockapp.common.CommonUtils
import com.fenrilor.lockapp.common.ItemAppInfo
import com.fenrilor.lockapp.model.realm.RLockApp
import io.realm.Realm
import io.realm.RealmConfiguration
import java.text.SimpleDateFormat

class ListAppAdapter(
        val context: Context,
        items: List<ItemAppInfo>
) : RecyclerView.Adapter<ListAppAdapter.ViewHolder>() {

    /**
     * Both lists are new copies of items, so filtering or sorting never changes the caller's list.
     * The item objects themselves are shared between listItem and listItemStatic.
     */
    private var listItem = items.toMutableList()
    private var listItemStatic = items.toMutableList()
    /**
     * Sort field 2 parses every ItemAppInfo.date with this pattern, so dates must be in dd/MM/yyyy
     * form.
     */
    private val format = SimpleDateFormat("dd/MM/yyyy")

    private val mContext = context
    /**
     * deleteRealmIfMigrationNeeded drops the stored data instead of migrating it when the schema
     * changes.
     */
    private var realm: Realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
    companion object {
        fun setShowSysApp(status: Boolean) {
            showSysApp = status
        }

        // Holds the system-app setting of the last successful load. It starts as false, so a first
        // sort with false does not reload.
        private var showSysApp = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    // True when the first occurrences of the characters in testString never go backwards
    private fun checkCharsAppear(charsArray: String, testString: String): Boolean {
        var prevIndex = 0
        charsArray.toCharArray().forEach {
            // A missing character gives -1, which is below any prevIndex, so the check fails. For
            // "cm" in "chrome": c is at 0 and m at 4, giving true. For "ct": t is -1, giving
            // false.
            val currentCharIndex = testString.indexOf(it, startIndex = 0)
            if (currentCharIndex < prevIndex) {
                return false
            }
            prevIndex = currentCharIndex
        }
        return true
    }

    fun filterBy(inputStr: CharSequence) {

        // A plain case-insensitive substring match is tried first. Empty input matches every app.
        val itemList = listItemStatic
                .asSequence()
                .filter { it.appName.toLowerCase().contains(inputStr, ignoreCase = true) }
                .toMutableList()

        // The ordered-character fallback runs only when no name contains the input as a substring.
        if (itemList.size == 0) {
            listItem = listItemStatic
                    .asSequence()
                    .filter {
                        checkCharsAppear(inputStr.toString().toLowerCase(), it.appName.toLowerCase())
                    }
                    .toMutableList()
        } else {
            listItem = itemList
        }
        this.notifyDataSetChanged()
    }

    fun sortBy(sortField: Int?, direction: Boolean, showSysApp: Boolean, vararg obj: Any){
        // A null sortField throws here before any task starts.
        DoAsync(sortField!!, direction, showSysApp, listItemStatic, ::sortCallBack, obj.toMutableList()).execute()
    }

    // obj: [0] animator to cancel, [1] view to hide, [2] view to show, [3] context for loading apps
    class DoAsync(private var sf: Int, private var direction: Boolean, private var sysApp: Boolean, private var list: MutableList<ItemAppInfo>, private val handler: (sf: Int?, direction: Boolean, sysApp: Boolean, lst: MutableList<ItemAppInfo>?) -> Unit, private var obj: MutableList<Any>) : AsyncTask<Void, Void, Void>()  {
        override fun doInBackground(vararg params: Void?): Void? {
            // The app list is reloaded only when the system-app flag differs from the last value
            // used. The shared flag is updated from the background thread, once the load succeeds.
            if (ListAppAdapter.showSysApp != sysApp) {
                try {
                    // obj[3] must be a Context. If memory runs out, list stays the listItemStatic
                    // passed in and the flag is left unchanged, so the next sortBy tries again.
                    list = AppManager(obj[3] as Context).getListAllApps(sysApp)
                    ListAppAdapter.showSysApp = sysApp
                } catch (oOM: OutOfMemoryError) {
                    CommonUtils.log(Exception(oOM.cause))
                }
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            // This runs on the main thread, so the callback may touch the adapter's lists. After
            // it runs, the loading views are swapped.
            handler(sf, direction, sysApp, list)
            (obj[0] as ObjectAnimator).cancel()
            (obj[1] as View).visibility = View.GONE
            (obj[2] as View).visibility = View.VISIBLE
        }

    }

    private fun sortCallBack(sortField: Int?, direction: Boolean, showSysApp: Boolean, lst: MutableList<ItemAppInfo>?) {
        // Null maps to -1, which falls to the else branch and sorts by status.
        val sortWithField: Int = sortField ?: -1
        // bind adapter data
        if (lst != null) listItemStatic = lst.toMutableList()

        listItem = when (sortWithField) {
            0 -> listItemStatic.asSequence().sortedBy { it.appName }.toMutableList()
            1 -> listItemStatic.asSequence().sortedBy { it.packageName }.toMutableList()
            // Each key is the epoch minus the date, so a date one day later gets a key 86,400,000
            // ms smaller. Newer apps therefore come first before direction is applied.
            2 -> listItemStatic.asSequence().sortedWith(Comparator
            { o, o1 ->
                compareValues(
                        format.parse("01/01/1970").time - format.parse(o.date).time,
                        format.parse("01/01/1970").time - format.parse(o1.date).time
                )
            }).toMutableList()
            3 -> listItemStatic.asSequence().sortedBy { it.status }.toMutableList()
            // Booleans sort false first, so user apps come before system apps.
            4 -> listItemStatic.asSequence().sortedBy { it.isAppSystem }.toMutableList()
            else -> listItemStatic.asSequence().sortedBy { it.status }.toMutableList()
        }
        // direction true keeps the ascending order, and false reverses it.
        if (!direction) {
            listItem.reverse()
        }
        this.notifyDataSetChanged()
    }

    fun resetFilter() {
        // listItemStatic is never sorted itself, so this shows the apps in their stored order.
        listItem = listItemStatic.toMutableList()
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.appName.text = listItem[position].appName
        holder.appIcon.setImageDrawable(listItem[position].icon)
        holder.appPkg.text = "${listItem[position].packageName} ${listItem[position].date}\n${listItem[position].content}"
        holder.vLine.visibility = if (position == listItem.size - 1) View.GONE else View.VISIBLE

        // A toggle updates the displayed item and the item with the same packageName in the full
        // list. It then persists the change and notifies listeners.
        holder.status.setOnCheckedChangeListener { _, isChecked ->
            listItem[position].status = isChecked
            listItemStatic.firstOrNull {
                it.packageName == listItem[position].packageName
            }?.let {
                it.status = isChecked
            }
            // If a record exists for the package, its status is updated. Otherwise a new record is
            // created. Either way, the write happens inside its own transaction.
            realm.where(RLockApp::class.java).equalTo("packageName", listItem[position].packageName)
                    .findFirst()?.let {
                        realm.beginTransaction()
                        it.status = isChecked
                        realm.copyToRealmOrUpdate(it)
                        realm.commitTransaction()

                    } ?: run {
                realm.beginTransaction()
                val info = RLockApp()
                info.packageName = listItem[position].packageName
                info.status = isChecked
                realm.copyToRealmOrUpdate(info)
                realm.commitTransaction()
            }
            // Receivers of this action read the K_IS_CHECKED and K_PACKAGE_NAME extras, so these
            // keys must match on both sides.
            mContext.sendBroadcast(Intent("RECEIVER_REGISTER_LOCK_APP").apply {
                putExtra("K_IS_CHECKED", isChecked)
                putExtra("K_PACKAGE_NAME", listItem[position].packageName)
            })
        }
        holder.status.isChecked = listItem[position].status

        // System apps get a light gray row, and all others get white.
        if (listItem[position].isAppSystem) {
            holder.line.setBackgroundColor(Color.LTGRAY)
        } else {
            holder.line.setBackgroundColor(Color.WHITE)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * line is the whole row, and its background marks system apps.
         */
        var line = itemView
        var vLine: View = itemView.findViewById(R.id.v_line)
        var appIcon: ImageView = itemView.findViewById(R.id.app_icon)
        var appName: TextView = itemView.findViewById(R.id.app_name)
        var appPkg: TextView = itemView.findViewById(R.id.app_pkg)
        var status: CheckBox = itemView.findViewById(R.id.status)
    }

}
