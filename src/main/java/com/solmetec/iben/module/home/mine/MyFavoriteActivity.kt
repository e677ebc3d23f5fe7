/*
 * Loads the signed-in user's kept articles and lists them with ArticleAdapter, showing the empty
 * text when none come back. A tap opens the article in ShowWebActivity, either by its duid or by
 * its link, and does nothing when neither applies.
 */
package com.solmetec.iben.module.home.mine

import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.Article
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import rxhttp.toParser

/**
 * The articles the user kept, each opening in the web viewer.
 */
class MyFavoriteActivity : CommonActivity() {

    private val articleAdapter by lazy { ArticleAdapter(null, this, R.layout.item_rv_article) }

    override fun setViewLayout(): Int = R.layout.activity_my_list

    override fun initialize() {
        setAppBarTitle(R.string.my_favorite)
        findViewById<RecyclerView>(R.id.myRecyclerView).adapter = articleAdapter
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val article = articleAdapter.getItem(position)
            // An article with contentType 0 and a duid opens by duid; any other article, or a type
            // 0 article without a duid, falls back to its link.
            if (article.contentType == 0 && !article.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(this, article.articleDuid)
            } else if (!article.link.isNullOrEmpty()) {
                // An article with neither a usable duid nor a link is not opened.
                ShowWebActivity.loadUrl(this, article.link)
            }
        }
    }

    override fun doExtra() {
        execute(rxLifeScope, {
            // The whole list comes back in one request; no paging parameters are sent.
            val list = getRequest("/favoriteArticles/favoriteArticlesList", hashMapOf("uid" to UserConfigMMKV.user?.uid))
                .toParser(object : ResultBodyArrayParser<Article>() {}).await()
            articleAdapter.setData(list)
            // Set after every load, so the empty text hides again once a non-empty list arrives.
            findViewById<View>(R.id.emptyText).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }
}
