/*
 * Base for adapters whose subclasses create inner BaseViewHolder subclasses in onCreateViewHolder.
 * Each holder inflates its own layout, binds itself from its position, and reports taps through
 * the adapter's shared onItemClick. Replacing dataList redraws every row.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over [dataList]; each row's holder inflates its layout and binds itself. A tap on a row
 * goes to [onItemClick] with its position.
 */
abstract class BaseRecyclerAdapter<T>(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is set only while the adapter is attached and is null before that. BaseViewHolder
     * passes it as the parent when inflating, so the row's layout params resolve against the list.
     */
    private var recyclerView: RecyclerView? = null

    var dataList: List<T> = emptyList()
        set(value) {
            field = value
            // Any assignment rebinds all rows, because no diff is computed.
            notifyDataSetChanged()
        }

    var onItemClick: ((Int) -> Unit)? = null

    override fun getItemCount(): Int = dataList.size

    /**
     * Every holder must be a BaseViewHolder of this adapter, or this cast throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseRecyclerAdapter<*>.BaseViewHolder).bindData(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    abstract inner class BaseViewHolder(@LayoutRes id: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(id, recyclerView, false)) {

        init {
            // The position is read at tap time, so it follows moves made since binding. It can be
            // NO_POSITION (-1) while the row is being removed.
            itemView.setOnClickListener { onItemClick?.invoke(bindingAdapterPosition) }
        }

        fun findViewById(id: Int): View? = itemView.findViewById(id)

        abstract fun bindData(position: Int)
    }
}
