package com.pelbelio.myotp.service

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.pelbelio.TaskTerminationCoroutine
import com.pelbelio.myotp.activities.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Started by ApplicationClass. When the app's task is removed it ends the app's work
 * (TaskTerminationCoroutine -> terminateTasks, then StopServiceCoroutine stops the service).
 */
class TaskTerminationService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_NOT_STICKY: the system does not restart the service after killing the process.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // The termination work runs off the main thread, in a new IO scope that nothing cancels.
        CoroutineScope(Dispatchers.IO).launch {
            TaskTerminationCoroutine(this@TaskTerminationService).run()
        }
    }

    /** Removes the app's notifications, which would otherwise outlive its task. */
    fun terminateTasks() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses the same ids the app posts with, so both notifications are removed.
        manager.cancel(BaseActivity.NOTIFICATION_ID_OTP)
        manager.cancel(BaseActivity.NOTIFICATION_ID_PUSH)
    }
}
