/*
 * Turns scroll requests into simulated drag gestures on a ControlChannel. enqueue adds the request
 * to a shared Vector, records the channel and makes sure a worker thread running a ScrollWorker
 * built from this manager is started; the worker can reach the package-visible queue, channel and
 * send methods through that manager. Each gesture is two delayed moves of scrollStep pixels
 * followed by a release, all sent from the touch point.
 */
package app.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixnevan.teamviewerlib.TVApplication;

import java.util.Vector;

public class ScrollManager
{
    public enum ScrollDirection {
        ScrollUp,
        ScrollDown
    }

    Vector<ScrollRequest> pending;

    private int scrollStep;
    ControlChannel inputSink;
    private ScrollManager()
    {
        pending = new Vector<ScrollRequest>();

        WindowManager wm = (WindowManager) TVApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        // Falls back to 160 dpi when no window manager or display is available, giving the base
        // step of 30 px.
        float dpi = 160;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                dpi = metrics.ydpi;
            }
        }
        // Scroll distance per step, scaled from 30 px at 160 dpi
        scrollStep = (int) (30*dpi/160);
    }

    private static ScrollManager instance;

    public static ScrollManager getInstance()
    {
        if (instance == null)
        {
            instance = new ScrollManager();
        }

        return instance;
    }

    Thread workerThread;

    public void enqueue(ScrollRequest request, ControlChannel inputSink)
    {
        // Each call replaces the channel, so requests still queued go to the most recently given
        // one.
        this.inputSink = inputSink;
        pending.add(request);
        startWorker();
    }


    /**
     * Synchronized so two concurrent enqueue calls cannot both create a worker thread.
     */
    private synchronized void startWorker()
    {
        if (workerThread != null && !workerThread.isAlive())
        {
            workerThread.start();
        }
        else if (workerThread == null)
        {
            workerThread = new Thread(loop);
            workerThread.start();
        }
    }

    private Runnable loop = new ScrollWorker(this);

    final void sendScrollUp(int x, int y, ControlChannel ctrl)
    {
        ctrl.setResolution(1, x, y);
        // Upward drag with y decreasing: for y=500 and a step of 30, moves go to 470 after 30 ms
        // and 440 after 60 ms, and the release at 440 after 70 ms.
        for (int i =1; i <= 2; i++)
            ctrl.sendInputDelayed(1, InputMode.Move, x, y - scrollStep * i, 30 * i);
        ctrl.sendInputDelayed(1, InputMode.Up, x, y - scrollStep * 2, 50 + 10 * 2);
    }

    final void sendScrollDown(int x, int y, ControlChannel ctrl)
    {
        ctrl.setResolution(1, x, y);
        // Mirror of sendScrollUp with y increasing; the same timings apply.
        for (int i =1; i <= 2; i++)
            ctrl.sendInputDelayed(1, InputMode.Move, x, y + scrollStep * i, 30 * i);
        ctrl.sendInputDelayed(1, InputMode.Up, x, y + scrollStep * 2, 50 + 10 * 2);
    }
}
