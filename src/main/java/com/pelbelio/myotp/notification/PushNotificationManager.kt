/*
 * Shows push messages as a system notification and, when a live screen is registered, as an in-app
 * banner at the bottom of that screen. The single shared instance keeps a weak reference to the
 * current screen and the application context from registerActivity. showNotification posts through
 * that context, then shows the banner on the screen's UI thread. Before any screen registers, the
 * context is null and nothing is shown.
 */
package com.pelbelio.myotp.notification

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.NotificationCompat
import com.pelbelio.Factory
import com.pelbelio.myotp.R
import com.pelbelio.myotp.activities.BaseActivity
import com.pelbelio.myotp.activities.IntroActivity
import com.pelbelio.myotp.compose.web.decodeWebContent
import com.pelbelio.myotp.views.UnifiedNotificationView
import java.lang.ref.WeakReference

/**
 * Shows push messages: posts a notification (opening IntroActivity with the message), also when no
 * screen is in front, and, on the screen that is registered (resumed), slides the in-app banner in and out.
 */
class PushNotificationManager private constructor() {
    /**
     * Held weakly, so a screen that is never unregistered can still be garbage-collected.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * The application context outlives screens, so notifications can still be posted after the
     * screen reference is gone.
     */
    private var appContext: Context? = null

    fun registerActivity(activity: Activity) {
        activityRef = WeakReference(activity)
        appContext = activity.applicationContext
    }

    fun unregisterActivity(activity: Activity) {
        // Clears only when the same screen unregisters, so a late call from a previous screen does
        // not drop the newer screen's registration.
        if (activityRef?.get() === activity) {
            activityRef = null
        }
    }

    fun showNotification(title: String?, body: String?, largeIcon: Bitmap?, address: String?) {
        appContext?.let { postNotification(it, title, body, largeIcon) }
        val activity = activityRef?.get() ?: return
        activity.runOnUiThread {
            // The screen may have finished between posting and running, in which case no banner is
            // added.
            if (!activity.isFinishing && !activity.isDestroyed) {
                showBanner(activity, title, body)
            }
        }
    }

    private fun postNotification(context: Context, title: String?, body: String?, largeIcon: Bitmap?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26 on; the channel is created once and reused
        // on later posts.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH))
        }
        val intent = Intent(context, IntroActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(Factory.xor(""), true)
            .putExtra(decodeWebContent(""), title)
            .putExtra(Factory.xor(""), body)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the latest message.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.otp_icon)
            .setLargeIcon(largeIcon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // A fixed id means each new push replaces the previous notification instead of stacking.
        manager.notify(BaseActivity.NOTIFICATION_ID_PUSH, notification)
    }

    private fun showBanner(activity: Activity, title: String?, body: String?) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val banner = UnifiedNotificationView(activity)
        banner.setMessage(title, body)
        content.addView(banner, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        val base = activity as? BaseActivity
        // Only BaseActivity screens slide the banner in; on other screens it appears at once.
        base?.let { banner.animate(it.createSlideInAnimation(), null) }
        banner.postDelayed({
            if (base != null) {
                // Removal is posted to the container after the slide-out ends, instead of being
                // done inside the animation callback.
                banner.animate(base.createSlideOutAnimation()) { content.post { content.removeView(banner) } }
            } else {
                content.removeView(banner)
            }
        }, BANNER_DURATION_MS)
    }

    companion object {
        private const val CHANNEL_ID = "push"
        private const val BANNER_DURATION_MS = 3000L
        private val instance = PushNotificationManager()

        @JvmStatic
        fun getInstance(): PushNotificationManager = instance
    }
}
