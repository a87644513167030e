package io.presage.actions;

import io.presage.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs actions in the order given, when flushed.
 */
public class ActionExecutor {

    private final List<Action> queue = new ArrayList<Action>();

    public void execute(Action action) {
        // Null actions are dropped, so callers can pass createAction's result straight in, even
        // for unknown types.
        if (action != null) {
            queue.add(action);
        }
    }

    public void flush() {
        for (Action action : queue) {
            try {
                // A failing action is logged, and the actions after it still run.
                action.execute();
            } catch (RuntimeException e) {
                Logger.error("ActionExecutor", "action " + action.getName() + " failed", e);
            }
        }
        // Cleared after the run, so a second flush without new actions does nothing.
        queue.clear();
    }
}
