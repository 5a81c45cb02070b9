package com.talretor.iceunlock;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * An {@link JobIntentService} for launching the UnlockActivity.
 */
public class OnBootService extends JobIntentService {

    /**
     * JobIntentService ties queued work to this ID, so it must stay the same for this service.
     */
    public static final int JOB_ID = 1;
    public static Context mContext;


    public static void enqueueWork(Context context, Intent intent) {
        // onHandleWork runs later and uses this context from the latest enqueueWork call, not the
        // service's own.
        mContext = context;
        enqueueWork(context, OnBootService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Starts the given intent as a foreground service.
        mContext.startForegroundService(intent);

        Intent unlockActivityIntent = new Intent(mContext, UnlockActivity.class);
        // A non-activity context can only start an activity in a new task.
        unlockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(unlockActivityIntent);
    }
}
