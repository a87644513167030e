/*
 * Holds the data of one crash: app version, phone model, Android version, exception type, message,
 * process name and stack frames. It also has a link to a parent report that only code in this
 * package can set. CrashReporter reads the getters to build each JSON entry.
 */
package io.presage.crash;

import java.util.List;

public class CrashReport {
    private final String packageVersion;
    private final String phoneModel;
    private final String androidVersion;
    private final String message;
    private final String exceptionType;
    private final String processName;
    private final List<StackTraceElement> stackTrace;
    /**
     * The only field that is not final; it is assigned after construction through the
     * package-private setParent.
     */
    private CrashReport parent;

    /**
     * The parameters come in a different order from the fields: exceptionType comes before
     * processName and message. Swapping two String arguments still compiles, so callers must keep
     * this order.
     */
    public CrashReport(String packageVersion, String phoneModel,
                       String androidVersion, String exceptionType, String processName,
                       String message, List<StackTraceElement> stackTrace) {
        this.packageVersion = packageVersion;
        this.phoneModel = phoneModel;
        this.androidVersion = androidVersion;
        this.processName = processName;
        this.message = message;
        this.stackTrace = stackTrace;
        this.exceptionType = exceptionType;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    /**
     * Returns the list that was passed in. CrashReporter joins its elements with newlines to build
     * the stack trace text.
     */
    public List<StackTraceElement> getStackTrace() {
        return stackTrace;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public String getMessage() {
        return message;
    }

    void setParent(CrashReport parent) {
        this.parent = parent;
    }
}
