/*
 * Holds the icon, title and description views of one product row, found once at construction. It
 * has no variables, so setVariable reports false and nothing is ever pending.
 */
package kr.co.misavia.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import kr.co.misavia.R

/** Written by hand in place of the data-binding compiler's class for layout listitem_inapp. */
class ListitemInappBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    val icon: ImageView = root.findViewById(R.id.icon)!!
    val title: TextView = root.findViewById(R.id.title)!!
    val desc: TextView = root.findViewById(R.id.desc)!!

    init {
        // Tagging the root lets the data-binding library find this binding again from the view.
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}
