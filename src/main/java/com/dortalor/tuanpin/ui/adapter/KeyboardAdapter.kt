package com.dortalor.tuanpin.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import java.util.LinkedList

class KeyboardAdapter(private val context: Context, private val keys: Array<String>,
                      passwordLength: Int, listener: PasswordListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * context, keys, the password length and the listener are given when the adapter is made;
     * the entered password starts empty.
     */
    var passwordLength = passwordLength
        private set

    var listener : PasswordListener = listener
        private set
    /**
     * These three values must stay distinct, because onCreateViewHolder picks a layout by
     * comparing against them.
     */
    private var viewTypeNormal = 0
    private var viewTypeDelete = 1
    private var viewTypeEmpty = 2
    private val password = LinkedList<String>()

    interface PasswordListener {
        fun onComplete()
        fun onChanged(password: String?)
    }

    /**
     * 这个用来处理我们已经输入的密码
     */
    private val getPassword: String
        get() {
            // The digits are joined in the order they were entered.
            val result = StringBuilder()
            for (key in password) {
                result.append(key)
            }
            return result.toString()
        }

    /**
     * Returns total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return keys.size
    }

    /**
     * Return the view type of the item at `position` for the purposes
     * of view recycling.
     *
     *
     * The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * `position`. Type codes need not be contiguous.
     */
    override fun getItemViewType(position: Int): Int {
        // This assumes a 12-cell grid. Cell 9 is a blank spacer with no text or click, and cell 11
        // is delete; every other position shows keys[position].
        return when (position) {
            9 -> viewTypeEmpty
            11 -> viewTypeDelete
            else -> viewTypeNormal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // Deleting on an empty entry removes nothing, but onChanged still fires with the
            // current text.
            viewTypeDelete -> holder.itemView.setOnClickListener { if (password.size != 0)password.removeLast()
                listener.onChanged(getPassword)
            }
            viewTypeEmpty -> {}
            else -> {
                val tvSingleNum = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_pay_key)
                tvSingleNum.text = keys[position]
                holder.itemView.setOnClickListener {
                    // Keys are accepted only until passwordLength is reached. With a length of 6,
                    // the sixth tap fires onChanged and then onComplete. Any further tap adds
                    // nothing and fires onComplete again. With a length of 0, every tap only fires
                    // onComplete.
                    if (password.size < passwordLength) {
                        password.add(keys[position])
                        listener.onChanged(getPassword)
                        if (password.size == passwordLength) listener.onComplete()
                    } else listener.onComplete()
                }
            }
        }
    }

    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than delete or empty falls through to the normal key layout.
        return if (viewType == viewTypeDelete) {
            val v = LayoutInflater.from(context).inflate(R.layout.item_pay_password_delete, parent, false)
            SimpleHolder(v)
        } else if (viewType == viewTypeEmpty) {
            val v = LayoutInflater.from(context).inflate(R.layout.item_pay_password_empty, parent, false)
            SimpleHolder(v)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.item_pay_password_normal, parent, false)
            SimpleHolder(v)
        }
    }

    inner class SimpleHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
