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
        // onHandleWork does not read this: it uses the service's own context, since queued work
        // can come back to a new process, in which this was never set.
        mContext = context;
        enqueueWork(context, OnBootService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Starts the given intent as a foreground service.
        startForegroundService(intent);

        Intent unlockActivityIntent = new Intent(this, UnlockActivity.class);
        // A non-activity context can only start an activity in a new task.
        unlockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(unlockActivityIntent);
    }
}
