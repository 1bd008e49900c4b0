/*
 * A side track for a RecyclerView with a draggable handle and a text bubble. setViewsToUse must
 * run first to inflate both views, and setRecyclerView attaches the list. Dragging moves the
 * handle and bubble and scrolls the list to the same fraction of its rows. The bubble shows the
 * adapter's text for that row. Scrolling the list moves the handle back through onScrollListener,
 * except while a drag is in progress, which handle.isSelected marks.
 */
package br.com.mibevel.brandspage.libs

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A scroll track beside a RecyclerView: dragging its handle scrolls the list to the same proportion
 * and shows a bubble with the text that the adapter (a BubbleTextGetter) gives for that row;
 * scrolling the list moves the handle.
 */
class RecyclerViewFastScroller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface BubbleTextGetter {
        fun getTextToShowInBubble(pos: Int): String
    }

    /**
     * These three stay null until setViewsToUse and setRecyclerView are called; every use checks
     * for null.
     */
    private var bubble: TextView? = null
    private var handle: View? = null
    private var recyclerView: RecyclerView? = null

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // While dragging, the touch decides the position; skipping scroll callbacks keeps the
            // handle from jumping back.
            if (handle?.isSelected == true) return
            val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
            // Offset over the scrollable range: an offset of 300 in a range of 1200 gives 0.25,
            // and in an 800 px view the handle goes to y 200. Content that fits gives range 0 and
            // keeps the handle at the top.
            val proportion = if (range > 0) recyclerView.computeVerticalScrollOffset().toFloat() / range else 0f
            setBubbleAndHandlePosition(height * proportion)
        }
    }

    init {
        orientation = HORIZONTAL
        // Lets children draw outside this view's bounds.
        clipChildren = false
    }

    fun setViewsToUse(@LayoutRes layoutResId: Int, @IdRes bubbleResId: Int, @IdRes handleResId: Int) {
        LayoutInflater.from(context).inflate(layoutResId, this, true)
        // The bubble stays hidden until a drag starts.
        bubble = findViewById<TextView>(bubbleResId).apply { visibility = INVISIBLE }
        handle = findViewById(handleResId)
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // Detaches from any earlier list, so only one list moves the handle.
        this.recyclerView?.removeOnScrollListener(onScrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(onScrollListener)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a handle there is nothing to drag, so touches get the default handling.
        val handle = handle ?: return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // only the handle's column takes the touch; the rest goes to the list below
                if (event.x < handle.left) return false
                handle.isSelected = true
                bubble?.visibility = VISIBLE
                moveTo(event.y)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                moveTo(event.y)
                return true
            }
            // A cancelled gesture ends the drag just as a release does.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handle.isSelected = false
                bubble?.visibility = INVISIBLE
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun moveTo(y: Float) {
        // The handle follows the finger even when there is no list or the list is empty.
        setBubbleAndHandlePosition(y)
        val recyclerView = recyclerView ?: return
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (itemCount == 0 || height == 0) return
        // The touch fraction is clamped to 0..1 and scaled to the last index. With height 800, y
        // 400 and 101 items this gives row 50.
        val position = ((y / height).coerceIn(0f, 1f) * (itemCount - 1)).toInt()
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
        // An adapter that is not a BubbleTextGetter leaves the bubble empty.
        bubble?.text = (recyclerView.adapter as? BubbleTextGetter)?.getTextToShowInBubble(position).orEmpty()
    }

    private fun setBubbleAndHandlePosition(y: Float) {
        // The handle is centred on y and the bubble's bottom sits at y, each clamped inside this
        // view. coerceAtLeast(0) keeps the upper bound from going negative when a child is taller
        // than the view, since coerceIn throws when its max is below its min.
        handle?.let { it.y = (y - it.height / 2).coerceIn(0f, (height - it.height).toFloat().coerceAtLeast(0f)) }
        bubble?.let { it.y = (y - it.height).coerceIn(0f, (height - it.height).toFloat().coerceAtLeast(0f)) }
    }
}
