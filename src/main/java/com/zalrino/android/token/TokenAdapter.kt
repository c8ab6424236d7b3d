/*
 * Binds each TokenInfo in the adapter's group to a list row built by the base adapter. A
 * TokenViewHolder looks up the row's two TextViews once, is kept in the row view's tag, and is
 * reused when the row is recycled.
 */
package com.zalrino.android.token

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalrino.android.token.ui.BaseGroupAdapter
import java.text.DecimalFormat

class TokenAdapter(private val activity: BaseActivity) : BaseGroupAdapter<TokenInfo>(activity, R.layout.token_info_item) {
  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val view = super.getView(position, convertView, parent)
    TokenViewHolder.getHolder(activity, view).applyData(group[position])
    return view
  }

  class TokenViewHolder(private val activity: BaseActivity) {
    private var name: TextView? = null
    private var tokenCode: TextView? = null

    private fun applyView(view: View?) {
      name = view?.findViewById(R.id.itemName)
      tokenCode = view?.findViewById(R.id.itemTokenInfo)
    }

    fun applyData(tokenInfo: TokenInfo?) {
      name?.text = tokenInfo?.name
      // The code string is parsed as an integer and zero-padded to six digits, so "4213" is shown
      // as "004213".
      tokenCode?.text = DecimalFormat("000000").format(tokenInfo?.tokenCode?.toInt())
    }

    companion object {
      fun getHolder(activity: BaseActivity, convertView: View?): TokenViewHolder {
        // A holder found in the tag is reused as is. Otherwise a new one finds its views and is
        // stored in the tag. With a null view its fields stay null and applyData changes nothing.
        return if (convertView?.tag != null && convertView.tag is TokenViewHolder) {
          convertView.tag as TokenViewHolder
        } else {
          val holder = TokenViewHolder(activity)
          holder.applyView(convertView)
          convertView?.tag = holder
          holder
        }
      }
    }
  }
}
