/*
 * Shows a searchable list of phone area codes with an alphabetical index bar. initData picks a
 * language-specific file name and runs a background task that parses the list as JSON, taken from
 * shared preferences under that name or, when that string is empty, from the bundled asset of the
 * same name. The task's onSuccess sets up the main list, the index tags, the sorted order, the
 * index bar, section titles, the scroll listener and the search list. requestCodeList posts a
 * language-tagged request whose response goes to an AreaCodeRequestCallback holding this activity.
 * Touches outside the focused input field hide the soft keyboard.
 */
package com.cloud.tmc.login.ui.activity

import adapter.AreaCodeAdapter
import adapter.AreaCodeSearchAdapter
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.CodeListScrollListener
import base.SearchTextWatcher
import com.cloud.tmc.login.R
import com.cloud.tmc.login.TLogin
import com.cloud.tmc.login.bean.SelectCodeBean
import com.cloud.tmc.login.callback.AreaCodeRequestCallback
import com.cloud.tmc.login.ui.view.RegexEditText
import com.cloud.tmc.login.ui.view.indexbar.IndexBar
import com.cloud.tmc.login.utils.ThreadUtils
import com.google.gson.reflect.TypeToken
import com.tmc.network.HttpRequestor
import common.SystemUtils
import decoration.TitleItemDecoration
import indexhelper.IndexTagComparator
import json.JsonUtils
import result.ResultUtils
import storage.SpUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

class AreaCodeSelectActivity : BaseActivity() {
    val mIvFinish by lazy { findViewById<AppCompatImageView>(R.id.iv_finish) }
    val mRvCodeList by lazy { findViewById<RecyclerView>(R.id.rv_code_list) }
    val mIndexBar by lazy { findViewById<IndexBar>(R.id.index_bar) }
    val mEditSearch by lazy { findViewById<RegexEditText>(R.id.edit_search) }
    val groupCode by lazy { findViewById<Group>(R.id.group_code) }
    val mRvCodeSearchList by lazy { findViewById<RecyclerView>(R.id.rv_code_search_list) }
    val mGroupEmpty by lazy { findViewById<Group>(R.id.group_empty) }
    val mIvInputClear by lazy { findViewById<AppCompatImageView>(R.id.iv_input_clear) }
    /**
     * Gson TypeToken keeps the generic List<SelectCodeBean> type, which erasure would otherwise
     * lose, so fromJson returns typed beans.
     */
    val codeListType: Type = object : TypeToken<List<SelectCodeBean>>() {}.type
    /**
     * Set in initData and used both as the preferences key and as the asset path, so the cached
     * copy and the bundled file share one name.
     */
    var fileName = ""
    override fun getLayoutId() = R.layout.login_activity_area_code_select

    override fun requestCodeList() {
        val params = mapOf("language" to SystemUtils.getLanguage(TLogin.APPLICATION))
        val url = TLogin.BASE_URL + "common/dictionary/v1/consumer-not-login/phoneAreaCodeDict/query/getAll"
        // getInstance is called null-safely, so when it returns null no request is sent and the
        // callback never runs.
        HttpRequestor.getInstance()?.postJSON(url, null, null, params, AreaCodeRequestCallback(this))
    }

    override fun initData() {
        setupIconFeedback(mIvInputClear, mIvFinish)
        // Only "zh" and "fr" have their own files; any other language code falls back to the
        // English list.
        fileName = when (SystemUtils.getLanguage(TLogin.APPLICATION)) {
            "zh" -> "code_list_zh.json"
            "fr" -> "code_list_fr.json"
            else -> "code_list_en.json"
        }
        val task = object : ThreadUtils.SimpleTask() {

            override fun doInBackground(): Any? {
                // Shared-preferences instance, falling back to the default name for a blank one
                var spName = "loginVToken"
                if (spName.isBlank()) {
                    spName = "spUtils"
                }
                val cache = SpUtils.SP_UTILS_MAP
                // Double-checked lookup: the map is read without a lock, then read again under the
                // SpUtils class lock, so concurrent callers create and store only one instance per
                // name.
                val spUtils = cache[spName] ?: synchronized(SpUtils::class.java) {
                    cache[spName] ?: SpUtils(spName, Context.MODE_PRIVATE).also { cache[spName] = it }
                }
                val json = spUtils.getString(fileName)
                // A non-empty stored string is parsed directly and the asset is never opened.
                return if (json.isNotEmpty()) {
                    JsonUtils.getInstance().fromJson(json, codeListType)
                } else {
                    // Nothing cached yet: read the bundled asset file
                    val stringBuilder = StringBuilder()
                    var streamReader: InputStreamReader? = null
                    var reader: BufferedReader? = null
                    try {
                        streamReader = InputStreamReader(TLogin.APPLICATION.assets.open(fileName))
                        reader = BufferedReader(streamReader)
                        // Lines are joined without separators, which JSON tolerates because
                        // newlines there are only whitespace.
                        var line = reader.readLine()
                        while (line != null) {
                            stringBuilder.append(line)
                            line = reader.readLine()
                        }
                    } catch (e: IOException) {
                        // After an IOException the error is printed and whatever text was read,
                        // possibly none, is still handed to fromJson below.
                        ResultUtils.printError(e)
                    } finally {
                        try {
                            // Both readers are null-checked because assets.open or a constructor
                            // may throw before they are assigned.
                            streamReader?.close()
                            reader?.close()
                        } catch (e: IOException) {
                            // Closing failures are ignored
                        }
                    }
                    JsonUtils.getInstance().fromJson(stringBuilder.toString(), codeListType)
                }

            }

            override fun onSuccess(result: Any?) {
                // A null result skips all list and index setup in the let block, yet the search
                // list below is still wired up and the watcher receives null.
                val codeList = result as List<SelectCodeBean>?
                val layoutManager = LinearLayoutManager(this@AreaCodeSelectActivity)
                layoutManager.orientation = RecyclerView.VERTICAL
                mRvCodeList.layoutManager = layoutManager
                codeList?.let {
                    val adapter = AreaCodeAdapter(this@AreaCodeSelectActivity, codeList)

                    mRvCodeList.adapter = adapter

                    // The index bar is given the same layout manager as the main list.
                    mIndexBar.layoutManager = layoutManager

                    val indexBar = mIndexBar
                    indexBar.sourceData = codeList
                    if (codeList.isNotEmpty()) {
                        // Upper-case index text for every entry that needs one
                        for (bean in codeList) {
                            val builder = StringBuilder()
                            // For each bean that needs it, every character of target is
                            // upper-cased with the default locale, so "abc" becomes "ABC".
                            if (bean.isNeedToPinyin) {
                                val target = bean.target
                                for (i in target.indices) {
                                    builder.append(target[i].toString().uppercase(Locale.getDefault()))
                                }
                                bean.baseIndexPinyin = builder.toString()
                            }
                        }
                        // Index tag is the first letter, or "#" for anything else
                        for (bean in codeList) {
                            if (bean.isNeedToPinyin) {
                                // baseIndexPinyin must be non-empty here or substring throws;
                                // "ABC" gives tag "A", while "1X" or a non-Latin first letter
                                // gives "#".
                                val tag = bean.baseIndexPinyin.substring(0, 1)
                                if (tag.matches(Regex("[A-Z]"))) {
                                    bean.baseIndexTag = tag
                                } else {
                                    bean.baseIndexTag = "#"
                                }
                            }
                        }
                        // Sorting in place must follow tag assignment, because the comparator
                        // orders by those tags, and must precede the index loop so letters are
                        // collected in sorted order.
                        Collections.sort(codeList, IndexTagComparator.INSTANCE)
                        if (indexBar.needRealIndex) {
                            val indexData = indexBar.indexData
                            for (bean in codeList) {
                                val baseIndexTag = bean.baseIndexTag
                                // Each distinct tag is added once, in order of first appearance in
                                // the sorted list.
                                if (!indexData.contains(baseIndexTag)) {
                                    indexData.add(baseIndexTag)
                                }
                            }
                            // Usable bar height divided by the tag count, e.g. barHeight 600 with
                            // 20 padding top and bottom and 8 tags gives 70; the count is at least
                            // one because codeList is non-empty.
                            indexBar.gapHeight =
                                (indexBar.barHeight - indexBar.paddingTop - indexBar.paddingBottom) / indexBar.indexData.size
                        }
                        // Remeasures and redraws the bar so the new index data and gap height take
                        // effect.
                        indexBar.requestLayout()
                        indexBar.invalidate()
                    }

                    // The decoration receives the sorted list so its section titles follow the
                    // same tag order as the rows.
                    val decoration = TitleItemDecoration()
                    decoration.dataList = codeList
                    mRvCodeList.addItemDecoration(decoration)

                    mRvCodeList.addOnScrollListener(CodeListScrollListener(layoutManager, codeList, this@AreaCodeSelectActivity))
                }

                val searchLayoutManager = LinearLayoutManager(this@AreaCodeSelectActivity)
                searchLayoutManager.orientation = RecyclerView.VERTICAL
                mRvCodeSearchList.layoutManager = searchLayoutManager
                // The search list starts empty; SearchTextWatcher gets the full list to search in.
                val searchAdapter = AreaCodeSearchAdapter(this@AreaCodeSelectActivity, arrayListOf())
                mRvCodeSearchList.adapter = searchAdapter
                mEditSearch.addTextChangedListener(
                    SearchTextWatcher(
                        this@AreaCodeSelectActivity,
                        searchAdapter,
                        codeList))
            }

        }
        // Shared pool for the given type and priority, created on first use
        val type = -1
        val priority = Thread.NORM_PRIORITY
        val pools = ThreadUtils.TYPE_PRIORITY_POOLS
        // Under a lock on the shared map, the pool for type -1 and normal priority is reused if
        // present; otherwise it is created and stored, along with a new per-priority map when the
        // type has none.
        val pool: ExecutorService = synchronized(pools) {
            val priorityPools = pools[type]
            if (priorityPools == null) {
                val newPools = ConcurrentHashMap<Int, ExecutorService>()
                val created = ThreadUtils.UtilsThreadPoolExecutor.createPool(type, priority)
                newPools[priority] = created
                pools[type] = newPools
                created
            } else {
                priorityPools[priority] ?: ThreadUtils.UtilsThreadPoolExecutor.createPool(type, priority).also {
                    priorityPools[priority] = it
                }
            }
        }
        val tasks = ThreadUtils.TASK_POOL_MAP
        // The task is recorded against its pool before execution; if the map already holds it, the
        // error is logged and initData returns without running it.
        synchronized(tasks) {
            if (tasks[task] != null) {
                Log.e("ThreadUtils", "Task can only be executed once.")
                return
            }
            tasks[task] = pool
        }
        // doInBackground runs on a thread of this pool, and the loaded list then goes to
        // onSuccess.
        pool.execute(task)
    }

    override fun initClickEffect() {
        // Both icons get the same click effect that initData set up via setupIconFeedback.
        SystemUtils.addClickEffect(mIvInputClear, 0, 1)
        SystemUtils.addClickEffect(mIvFinish, 0, 1)
    }

    override fun onClick(view: View) {
        // Views are matched against the lazy properties by identity, so only these two icons
        // react.
        when (view) {
            mIvInputClear -> {
                // Clearing the text fires the search watcher just as typing does.
                mEditSearch.setText("")
            }
            mIvFinish -> {
                finish()
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, and the event is always passed on to super, so normal touch
        // handling is unaffected.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v != null && v is EditText && isShouldHideKeyboard(v, ev))
                SystemUtils.hideSoftInput(v)
        }
        return super.dispatchTouchEvent(ev)
    }

    /** True when the touch lies outside the focused input field. */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            // getLocationOnScreen and rawX/rawY are both in screen coordinates; with strict
            // comparisons, a field at left 100 and width 200 treats rawX 300 as outside.
            val l = intArrayOf(0, 0)
            v.getLocationOnScreen(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.rawX > left && event.rawX < right && event.rawY > top && event.rawY < bottom)
        }
        return false
    }
}
