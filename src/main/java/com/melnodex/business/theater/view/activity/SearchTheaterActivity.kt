/*
 * Shows a ranking list until the user submits a keyword, then shows paged search results in its
 * place. onCreate builds the three lists, asks SearchModel for the ranking, and then observes the
 * model. Ranking updates are split between a top-three adapter and an adapter for the rest. A
 * first page of results replaces dramaList, and each later page is appended to it. keyword holds
 * the last submitted text and drives paging. Emptying the search box brings the ranking back.
 */
package com.melnodex.business.theater.view.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.theater.adpter.TheaterRankAdapter
import com.melnodex.business.theater.adpter.TheaterSearchAdapter
import com.melnodex.business.theater.adpter.TheaterTopRankAdapter
import com.melnodex.business.theater.model.SearchModel
import com.melnodex.common.view.xrecycleview.XRecyclerView
import com.melnodex.zhuiju.R
import unnamed.DensityUtils
import unnamed.ScreenUtils

class SearchTheaterActivity : BaseActivity() {

    private val searchModel: SearchModel by lazy {
        SearchModel()
    }
    /**
     * Backing list for searchAdapter; every change to it is followed by a new setDramaInfos call
     * with the same list.
     */
    private val dramaList = mutableListOf<DramaInfo>()

    private val searchAdapter: TheaterSearchAdapter by lazy {
        TheaterSearchAdapter(this)
    }
    private val topRankAdapter: TheaterTopRankAdapter by lazy {
        TheaterTopRankAdapter(this)
    }
    private val rankAdapter: TheaterRankAdapter by lazy {
        TheaterRankAdapter(this)
    }

    /**
     * Empty until a search is submitted; while empty, onLoadMore asks for nothing.
     */
    private var keyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_theater)
        initView()
        loadData()
        initListeners()
    }

    fun initView() {
        findViewById<XRecyclerView>(R.id.recyclerView).apply {
            // Only load-more is used, which is why onRefresh below is empty.
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(true)
            layoutManager = LinearLayoutManager(this@SearchTheaterActivity)
            adapter = searchAdapter

        }
        findViewById<RecyclerView>(R.id.top_rank_recyclerView).apply {
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                // Position 0 gets 6dp on the right, even positions get 6dp on the left, and odd
                // positions get 3dp on each side. With three items, the gaps come out as 6+3 = 9dp
                // and 3+6 = 9dp. A position of -1 falls into the odd branch, because -1 % 2 is -1.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view) // item position
                    if (position == 0) {
                        outRect.right = DensityUtils.dp2px(6)
                    } else {
                        if (position % 2 == 0) {
                            outRect.left = DensityUtils.dp2px(6)
                        } else {
                            outRect.right = DensityUtils.dp2px(3)
                            outRect.left = DensityUtils.dp2px(3)
                        }
                    }
                }
            })
            adapter = topRankAdapter
        }
        findViewById<RecyclerView>(R.id.rank_recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SearchTheaterActivity)
            adapter = rankAdapter
        }
    }

    fun initListeners() {
        // Switches the loading indicator from BaseActivity on and off.
        searchModel.loadingState().observe(this) { isLoading ->
            onLoadingChanged(isLoading)
        }

        // Null entries are dropped here; a null list is passed on as null, and showRankList
        // ignores it.
        searchModel.rankList.observe(this) { dramaInfoList ->
            showRankList(dramaInfoList?.filterNotNull())
        }

        searchModel.firstPageResults.observe(this) { searchResults ->
            showSearchResult(searchResults?.filterNotNull())
        }

        // Observes later pages, which are appended rather than replacing the results.
        searchModel.searchResults.observe(this) { searchResults ->
            appendSearchResult(searchResults?.filterNotNull())
        }

        findViewById<XRecyclerView>(R.id.recyclerView).setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                // The keyword is set only by a search (Enter or the search button), so paging
                // keeps to the submitted text, not to later unsubmitted edits.
                if (keyword.isNotEmpty()) {
                    searchModel.loadMore(keyword)
                }
            }
        })

        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box hides both the results and the empty tip, restores the ranking,
                // and empties the result adapter. keyword is left as it was.
                if (findViewById<EditText>(R.id.edit_search).text.isEmpty()) {
                    findViewById<NestedScrollView>(R.id.ll_rank).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_empty_tips).visibility = View.GONE
                    findViewById<XRecyclerView>(R.id.recyclerView).visibility = View.GONE
                    dramaList.clear()
                    searchAdapter.setDramaInfos(dramaList)
                }
            }

            override fun afterTextChanged(s: android.text.Editable?) {
            }

        })

        findViewById<EditText>(R.id.edit_search).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // onKey also fires on ACTION_DOWN; acting only on ACTION_UP gives one search per
                // Enter press. The down event returns false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_UP ) {
                    // 回车触发
                    keyword = findViewById<EditText>(R.id.edit_search).text.toString()
                    // Clears the end-of-list state left by an earlier search, even when the new
                    // keyword turns out empty, so the next search can page again.
                    findViewById<XRecyclerView>(R.id.recyclerView).setNoMore(false)
                    if (keyword.isNotEmpty()) {
                        ScreenUtils.hideSoftInput(this@SearchTheaterActivity)
                        searchModel.search(keyword)
                    }
                    return true
                }
                return false
            }
        })

        findViewById<TextView>(R.id.tv_search).setOnClickListener { view ->
            onSearchClick(view)
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener { view ->
            onBackClick(view)
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    /**
     * 展示排行榜
     */
    private fun showRankList(dramaInfoList: List<DramaInfo>?) {
        // A null list leaves all views as they were.
        if (dramaInfoList != null) {
            findViewById<NestedScrollView>(R.id.ll_rank).visibility = View.VISIBLE
            // With 10 items, the top adapter gets indices 0..2 and the rank adapter gets 3..9.
            // With 3 or fewer, only the top adapter is updated, and the rank adapter keeps
            // whatever it held before.
            if (dramaInfoList.size <= 3) {
                topRankAdapter.setItems(dramaInfoList)
                topRankAdapter.notifyDataSetChanged()
            } else {
                // subList returns views over dramaInfoList, not copies.
                topRankAdapter.setItems(dramaInfoList.subList(0, 3))
                topRankAdapter.notifyDataSetChanged()
                rankAdapter.setItems(dramaInfoList.subList(3, dramaInfoList.size))
                rankAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun showSearchResult(searchResults: List<DramaInfo>?) {
        // A first page always replaces earlier results; a null page counts as empty.
        dramaList.clear()
        searchResults?.let {
            dramaList.addAll(it)
        }
        // The ranking is hidden in both branches, so a search with no hits shows only the empty
        // tip.
        if (dramaList.isEmpty()) {
            findViewById<XRecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_empty_tips).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.ll_rank).visibility = View.GONE
        } else {
            findViewById<XRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_empty_tips).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.ll_rank).visibility = View.GONE
        }
        searchAdapter.setDramaInfos(dramaList)
    }

    private fun appendSearchResult(searchResults: List<DramaInfo>?) {
        // Ends the load-more footer before anything else, whatever the page holds.
        findViewById<XRecyclerView>(R.id.recyclerView).loadMoreComplete()
        // A null or empty page marks the end of the list, so XRecyclerView stops asking for more.
        if (searchResults.isNullOrEmpty()) {
            findViewById<XRecyclerView>(R.id.recyclerView).setNoMore(true)
        } else {
            dramaList.addAll(searchResults)
            searchAdapter.setDramaInfos(dramaList)
        }
    }

    private fun onSearchClick(view: View) {
        // Same steps as the Enter key path in onKey.
        keyword = findViewById<EditText>(R.id.edit_search).text.toString()
        findViewById<XRecyclerView>(R.id.recyclerView).setNoMore(false)
        if (keyword.isNotEmpty()) {
            ScreenUtils.hideSoftInput(this)
            searchModel.search(keyword)
        }
    }


    private fun onBackClick(view: View) {
        finish()
    }

    fun loadData() {
        // Only the ranking is requested at start; search results arrive after search() or
        // loadMore().
        searchModel.loadRankList()
    }

}
