/*
 * On each draw, finds the header row at or above the topmost visible row and draws a copy of it
 * over the list's top edge. The copy is a holder created and bound outside the recycler. It is
 * cached in currentHeader until another header is needed or the adapter reports onChanged.
 * childInContact looks for the next header row crossing the drawn header's bottom edge; when
 * found, that row either pushes the copy up or slides over it.
 */
package br.com.mibevel.brandspage.libs

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws, over the top of the list, the header of the section that the first visible row belongs to.
 * When the next section's header reaches it, a stuck header (stickHeaderItem) stays in place and the
 * next one slides over it; otherwise the next header pushes it up and out.
 */
class HeaderItemDecoration(
    parent: RecyclerView,
    private val stickHeaderItem: Boolean,
    private val isHeader: (itemPosition: Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Header position paired with its hand-made holder, so the header is rebound only when the
     * section changes.
     */
    private var currentHeader: Pair<Int, RecyclerView.ViewHolder>? = null

    init {
        // The observer is registered only if the list already has its adapter. Only onChanged
        // clears the cache; range notifications keep it.
        parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                currentHeader = null
            }
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return
        // Walks back from the top row to 0: with the top row at 7 and headers at 0 and 5, position
        // 5 is used. With no header above, nothing is drawn.
        val headerPosition = (topChildPosition downTo 0).firstOrNull(isHeader) ?: return
        val header = headerView(headerPosition, parent)

        // The contact point is the drawn header's bottom edge in list coordinates.
        val nextHeader = childInContact(parent, parent.paddingTop + header.height, headerPosition)
        // Pushing example: padding 0, header height 40, next header top at 25 gives top -15, so 15
        // px slide off the top.
        val top = if (!stickHeaderItem && nextHeader != null) nextHeader.top - header.height else parent.paddingTop
        c.save()
        c.translate(0f, top.toFloat())
        header.draw(c)
        c.restore()
    }

    private fun headerView(headerPosition: Int, parent: RecyclerView): View {
        currentHeader?.let { if (it.first == headerPosition) return it.second.itemView }
        @Suppress("UNCHECKED_CAST")
        val adapter = parent.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Created and bound by hand rather than taken from the recycler, so the list's visible
        // rows are left alone.
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(headerPosition))
        adapter.bindViewHolder(holder, headerPosition)
        layout(parent, holder.itemView)
        currentHeader = headerPosition to holder
        return holder.itemView
    }

    private fun childInContact(parent: RecyclerView, contactPoint: Int, currentHeaderPosition: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // The current header's own row and rows without an adapter position are skipped, so
            // only a later header counts.
            if (child.top <= contactPoint && child.bottom > contactPoint && position != currentHeaderPosition &&
                position != RecyclerView.NO_POSITION && isHeader(position)) return child
        }
        return null
    }

    private fun layout(parent: RecyclerView, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        // The width is exact and the height unspecified, so the header wraps its content across
        // the list's width minus padding.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val params = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, params.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, params.height)
        )
        // Laid out at top 0; onDrawOver places it vertically by translating the canvas.
        view.layout(parent.paddingLeft, 0, parent.paddingLeft + view.measuredWidth, view.measuredHeight)
    }
}
