/*
 * Resolves layouts to bindings for DataBindingUtil: a single view inflated from listitem_inapp
 * gets a ListitemInappBinding, and anything else gets null.
 */
package androidx.databinding

import android.view.View
import kr.co.misavia.R
import kr.co.misavia.databinding.ListitemInappBinding

/** Written by hand in place of the data-binding compiler's class: DataBindingUtil creates it. */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.listitem_inapp) ListitemInappBinding(component, view) else null

    /**
     * Multi-root layouts are never bound here, tag lookups give 0 and BR ids get no name.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null
    override fun getLayoutId(tag: String?) = 0
    override fun convertBrIdToString(localId: Int): String? = null
}
