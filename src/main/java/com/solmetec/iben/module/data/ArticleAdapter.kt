/*
 * Shows each Article as a recycler row built from layoutRes. The cover is loaded from
 * entity.covers through ImageKit with a placeholder and a centre crop, and the title and source go
 * into two text views. The optional fragment only decides what the image load is tied to.
 */
package com.solmetec.iben.module.data

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.Article
import com.solmetec.iben.image.ImageKit

class ArticleAdapter(
    val fragment: CommonFragment? = null,
    context: Context,
    val layoutRes: Int,
    collection: List<Article>? = null
) :
    ListAdapter<Article>(context, collection) {

    /**
     * Every item uses the single layoutRes. That layout must contain articleCover, articleTitle
     * and articleDesc, or the lookups throw.
     */
    override fun setViewLayout(type: Int): Int {
        return layoutRes
    }

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Article) {
        // When a fragment was given, the image load is tied to it; otherwise it is tied to the
        // adapter's context. Both branches apply the same placeholder, crop and target view.
        if (fragment == null) {
            ImageKit.loadOssUrl(ImageKit.with(context), entity.covers)
                .placeHolder()
                .centerCrop()
                .into(holder.containerView.findViewById<ImageView>(R.id.articleCover))
        } else {
            ImageKit.loadOssUrl(ImageKit.with(fragment), entity.covers)
                .placeHolder()
                .centerCrop()
                .into(holder.containerView.findViewById<ImageView>(R.id.articleCover))
        }

        holder.containerView.findViewById<TextView>(R.id.articleTitle).text = entity.title

        // The source text is shown with one leading space, so a source of "X" is displayed as "
        // X".
        holder.containerView.findViewById<TextView>(R.id.articleDesc).text =
            " ${entity.source}"
    }
}
