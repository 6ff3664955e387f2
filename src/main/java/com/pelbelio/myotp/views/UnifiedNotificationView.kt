/*
 * Builds the banner in code as a vertical green panel with a white title line and body line.
 * animate stores an end callback that getAnimationEndCallback hands out to the listener.
 */
package com.pelbelio.myotp.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelbelio.NotificationAnimationListener
import com.pelbelio.myotp.R

/** The in-app banner of a push message: its title and body, slid in and out over the screen. */
class UnifiedNotificationView(context: Context) : LinearLayout(context) {
    private var animationEndCallback: (() -> Unit)? = null
    private val titleView = TextView(context)
    private val bodyView = TextView(context)

    init {
        orientation = VERTICAL
        // Converts 12dp to pixels for this display; for example, 12 × density 3 gives 36 px.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_general_green))
        titleView.setTextColor(Color.WHITE)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        bodyView.setTextColor(Color.WHITE)
        addView(titleView)
        addView(bodyView)
    }

    fun setMessage(title: String?, body: String?) {
        titleView.text = title
        bodyView.text = body
    }

    /** Runs [animation]; when it ends, [onEnd] runs (through NotificationAnimationListener). */
    fun animate(animation: Animation, onEnd: (() -> Unit)?) {
        // Replaces any earlier callback, so only the most recent animation's end action is kept.
        animationEndCallback = onEnd
        animation.setAnimationListener(NotificationAnimationListener(this))
        startAnimation(animation)
    }

    companion object {
        /**
         * Exposes the private callback to the listener, which is built with this view.
         */
        @JvmStatic
        fun getAnimationEndCallback(view: UnifiedNotificationView): (() -> Unit)? = view.animationEndCallback
    }
}
