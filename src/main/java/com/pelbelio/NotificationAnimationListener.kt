/*
 * Animation listener that ignores start and repeat events and, when the animation ends, runs the
 * end callback fetched from the view if one is set.
 */
package com.pelbelio

import android.view.animation.Animation
import com.pelbelio.myotp.views.UnifiedNotificationView

class NotificationAnimationListener(private val view: UnifiedNotificationView) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        val endCallback = UnifiedNotificationView.getAnimationEndCallback(view)
        endCallback?.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
