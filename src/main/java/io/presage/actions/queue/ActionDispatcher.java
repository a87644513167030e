/*
 * Gathers actions that arrive within a short window and runs them as one batch. The first enqueue
 * starts a Timer whose task fires after 150 ms. That task sets forced and calls run on the timer
 * thread, which executes the pending actions in order and then flushes the executor. When a
 * "close" action is pending without a "home" action, run executes a new "home" intent action
 * first. enqueue and run are both synchronized on the dispatcher.
 */
package io.presage.actions.queue;

import android.content.Context;

import io.presage.actions.Action;
import io.presage.actions.ActionExecutor;
import io.presage.actions.ActionService;
import io.presage.download.ApiClient;
import io.presage.json.JsonList;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ActionDispatcher extends Thread {

    private Context context;
    private ApiClient client;
    /**
     * Becomes true once the batch starts, and is never reset. From then on enqueue silently drops
     * new actions.
     */
    private volatile boolean forced;
    /**
     * Stays null until the first enqueue. After that it is non-null, so only one flush is ever
     * scheduled.
     */
    private Timer timer;
    private ArrayList<Action> pending;
    private ActionExecutor executor;

    public ActionDispatcher(Context context, ApiClient client) {
        this.context = context;
        this.client = client;
        this.pending = new ArrayList<Action>();
        this.forced = false;
        this.timer = null;
        this.executor = new ActionExecutor();
    }

    /**
     * Runs on the Timer's own thread. It calls run directly, so the batch executes there.
     */
    private TimerTask flushTask = new TimerTask() {
        @Override
        public void run() {
            // Set before run so that actions enqueued while the batch executes are refused, rather
            // than added to the list being iterated.
            forced = true;
            ActionDispatcher.this.run();
            // The batch has run; the timer's thread is not needed any more.
            timer.cancel();
            return;
        }
    };

    public synchronized void enqueue(Action action) {
        if (!forced) {
            if (timer == null) {
                timer = new Timer();
                // The 150 ms delay is the collection window. Every action enqueued before it ends
                // joins the same batch.
                timer.schedule(this.flushTask, 150);
            }
            this.pending.add(action);
        }
    }

    @Override
    public synchronized void run() {
        // add a home action when a close is pending without a home
        if (!hasPending("home") && hasPending("close")) {
            // The extra home action is created with an empty JSON array as its parameters. It
            // executes before any pending action, so it precedes the close.
            this.executor.execute(ActionService.getInstance().createAction(this.context,
                    this.client, "home", "intent", new JsonList(new JSONArray())));
        }
        for (Action action : this.pending) {
            this.executor.execute(action);
        }
        // flush the executor
        this.executor.flush();
    }

    /**
     * Matches by exact, case-sensitive name through equals. It returns false on an empty list.
     */
    private boolean hasPending(String name) {
        for (Action action : this.pending) {
            if (name.equals(action.getName())) {
                return true;
            }
        }
        return false;
    }

}
