/*
 * A service that shows two numbered guide overlays through WindowManager when it receives the
 * "SHOW" action. It removes one overlay on "CLOSE", chosen by the "type" extra. After showing
 * both, scheduleHide either hides them, once more than 5 seconds have passed, or posts a
 * ForegroundAppChecker on the main-thread handler 500 ms later. showGuide, hideGuide and
 * hideAllGuides are synchronized so the stored step views and the window manager stay in step.
 * onCreate must run before any of them, since it sets windowManager, layoutInflater and handler.
 */
package com.pelbetor.unziptoolextrator.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;

import java.util.List;

@SuppressWarnings("deprecation")
public class FloatingWindow extends Service {

    public static int instanceCount = 0;

    /**
     * Set when both guides are shown. scheduleHide measures the 5-second limit from this value.
     */
    private long lastShownTime;
    // Async runner for foreground application checking
    private ForegroundAppChecker hideTask;
    
    private Handler handler;
    protected WindowManager windowManager;
    protected LayoutInflater layoutInflater;

    /**
     * The overlay currently added for each position, or null if none has been shown yet. Nothing
     * in this class clears them after removal.
     */
    protected View step1View;
    protected View step2View;

    /**
     * Taking the class as a parameter lets a subclass start itself with the same "SHOW" intent.
     */
    public static void startFloating(Context context, Class cls) {
        Intent startIntent = createStartIntent(context, cls);
        context.startService(startIntent);
    }

    public static Intent createStartIntent(Context context, Class cls) {
        return new Intent(context, cls).setAction("SHOW");
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new Handler();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleIntent(intent);
        // Not sticky, because the overlays are tied to one explicit "SHOW" or "CLOSE" request and
        // should not return after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // this will delete previous hide task
        if (hideTask != null) {
            // Removes the pending checker before the overlays are detached, so it cannot fire
            // after the service is destroyed.
            handler.removeCallbacks(hideTask);
            hideTask = null;
        }
        hideAllGuides();
    }

    private void handleIntent(Intent intent) {

        if (intent == null)
            return;

        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;

        // The type defaults to 0, which matches neither guide, so "CLOSE" without it does nothing.
        int type = intent.getIntExtra("type", 0);
        if ("SHOW".equals(action)) {
            try {
                // This pause runs on the thread that delivered the command, which is the main
                // thread, before both overlays are added. An interruption just cuts the pause
                // short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            showGuide(1);
            showGuide(2);

            // The timestamp is taken after both guides are added, so the 5 seconds count from the
            // moment they are on screen.
            lastShownTime = System.currentTimeMillis();
            scheduleHide();

        } else if("CLOSE".equals(action)) {
            hideGuide(type);
        }
    }

    /**
     * Hides the guides once 5 seconds have passed since they were shown,
     * otherwise schedules another foreground application check.
     */
    final void scheduleHide() {

        // lastShownTime indicates that the overlay image
        // was set visible on that time.
        // 5 seconds after showing overlay image we should be safe to hide the
        // image
        if (System.currentTimeMillis() - lastShownTime > 5000) {
            hideAllGuides();

            return;
        }

        // For example, a call 300 ms after the guides were shown posts a checker to run 500 ms
        // later, while a call 5200 ms after hides them all. Each call overwrites hideTask.
        hideTask = new ForegroundAppChecker(this);
        handler.postDelayed(hideTask, 500);
    }

    public final synchronized View showGuide(int position) {
        View v = inflateGuide(position);
        
        WindowManager.LayoutParams params = createGuideParams(position);
        
        // Positions other than 1 and 2 yield neither a view nor params, so nothing is shown and
        // null is returned.
        if (v == null || params == null)
            return null;

        // Any earlier overlay at this position is removed first, so showing twice does not stack
        // two windows.
        hideGuide(position);

        try {
            // A failed add is only printed, yet the view is still stored below, so a later hide
            // attempts a removal that lands in its catch.
            windowManager.addView(v, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (position == 1) {
            step1View = v;
        } else if (position == 2) {
            step2View = v;
        }

        return v;
    }

    private View inflateGuide(int position) {
        View v = null;
        
        if (position == 1 || position == 2) {
            v = layoutInflater.inflate(R.layout.float_guide, null);
            
            View topArrow = v.findViewById(R.id.arrow_top);
            View bottomArrow = v.findViewById(R.id.arrow_bottom);
            TextView content = (TextView)v.findViewById(R.id.content);
            ImageView step = (ImageView)v.findViewById(R.id.step);

            // Both positions inflate the same layout. Step 1 keeps only the top arrow and step 2
            // only the bottom arrow, so each arrow points toward the spot the guide describes.
            if(position == 1) {
                bottomArrow.setVisibility(View.GONE);
                content.setText(R.string.floating_lollipop_step1);
                step.setImageResource(R.drawable.icon_float_guide_1);
            }
            else if(position == 2) {
                topArrow.setVisibility(View.GONE);
                content.setText(R.string.floating_lollipop_step2);
                step.setImageResource(R.drawable.icon_float_guide_2);
            }
        }

        return v;
    }

    private WindowManager.LayoutParams createGuideParams(int position) {
        
        WindowManager.LayoutParams params = null;
        
        if(position == 1 || position == 2) {

            // The system overlay type draws above other apps, and FLAG_WATCH_OUTSIDE_TOUCH reports
            // touches that land outside the guide.
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            int xPos = 0;
            int yPos = 0;
            params.x = xPos;
            if(position == 1) {
                // Step 1 sits in the top-right corner and step 2 at the bottom centre, each offset
                // vertically by its own dimension resource. The horizontal offset is 0 for both.
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                yPos = (int)getResources().getDimension(R.dimen.floating_step1_y_position);
            }
            else if(position == 2) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                yPos = (int)getResources().getDimension(R.dimen.floating_step2_y_position);
            }
            params.y = yPos;
        }
        return params;
    }
    
    private View getGuideView(int position) {
        View v = null;
        
        if (position == 1) {
            v = step1View;
        } else if (position == 2) {
            v = step2View;
        }
        
        return v;
    }

    public final synchronized void hideGuide(int position) {
        View v = getGuideView(position);
        
        // The removal failure is caught because the stored view may already be detached, for
        // example after an earlier hide or a failed add.
        if (v != null) {
            try {
                windowManager.removeView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final synchronized void hideAllGuides() {
        // Covers exactly positions 1 and 2.
        for (int i = 1; i < 3; i++) {
            hideGuide(i);
        }
    }
    
    boolean isTopActivityPackage(String currentPackageName) {
        List<ActivityManager.RunningTaskInfo> recentTasks;
        
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        
        try {
            // Only the top task is requested. Without the GET_TASKS permission this throws
            // SecurityException, which is logged and read as "not on top".
            recentTasks = am.getRunningTasks(1);
        } catch (SecurityException e) {
            Logger.error("FloatingWindow", "Missing required permission: \"android.permission.GET_TASKS\".", e);
            return false;
        }
        
        // An empty or null task list also counts as "not on top". Otherwise the package of the top
        // activity is compared with the given name.
        if ((recentTasks != null) && !recentTasks.isEmpty())
            return currentPackageName.equals(recentTasks.get(0).topActivity.getPackageName());
        else
            return false;
    }

}
