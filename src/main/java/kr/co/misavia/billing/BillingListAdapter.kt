/*
 * Supplies rows for a ListView from a list of product details. Each row is a data-bound layout
 * that shows the product's icon, title and description. add and addAll only append to the backing
 * list; the view is not told to redraw until the owner calls notifyDataSetChanged.
 */
package kr.co.misavia.billing

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.SkuDetails
import kr.co.misavia.R
import kr.co.misavia.databinding.ListitemInappBinding

class BillingListAdapter(private val context: Context) : BaseAdapter() {
    private var data = ArrayList<SkuDetails>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v = convertView
        val binding: ListitemInappBinding?
        if(v == null) {
            binding = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.listitem_inapp, null, false
            )
            v = binding.root
        }else{
            // A recycled row is rebound to its existing view instead of being inflated again; bind
            // can yield null, which is why the fills below use safe calls.
            binding = DataBindingUtil.bind(v)
        }

        val item = getItem(position)
        if(item != null) {
            binding?.icon?.apply { setImageURI(Uri.parse(item.iconUrl)) }
            binding?.title?.apply { text = item.title }
            binding?.desc?.apply { text = item.description }
        }
        return v!!
    }


    override fun getItem(position: Int): SkuDetails? {
        // A position at or past the end returns null instead of throwing, so getView leaves that
        // row's views unfilled.
        return if(data.size <= position) null else data[position]
    }
    override fun getCount(): Int {
        return data.size

    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    fun add(sku: SkuDetails){
        data.add(sku)
    }

    /**
     * Does not notify the list view; BillingListView calls notifyDataSetChanged itself after
     * adding.
     */
    fun addAll(skus: List<SkuDetails>) {
        data.addAll(skus)
    }
}
