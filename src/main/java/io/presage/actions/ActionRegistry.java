package io.presage.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * The action class for each action type an ad names.
 */
public class ActionRegistry {

    private static final ActionRegistry instance = new ActionRegistry();

    /**
     * Keys are the type strings of an action spec. Each class must be buildable by the Gson
     * adapters that ActionService uses.
     */
    private final Map<String, Class<? extends Action>> classes = new HashMap<String, Class<? extends Action>>();

    private ActionRegistry() {
        classes.put("open_browser", OpenBrowser.class);
        classes.put("intent", StartIntentFromUri.class);
        classes.put("add_shortcut", AddAdShortcut.class);
        classes.put("remove_shortcut", RemoveAdShortcut.class);
        classes.put("finger_access", FingerAccess.class);
        classes.put("remove_finger_access", RemoveFingerAccess.class);
    }

    public static ActionRegistry getInstance() {
        return instance;
    }

    public Class getActionClass(String type) {
        // Null for a type that is not registered.
        return classes.get(type);
    }
}
