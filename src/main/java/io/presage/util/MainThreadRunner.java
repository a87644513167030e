/*
 * Runs work on the Android main thread, either inline when already on it or by posting to the main
 * Looper. It returns the FutureTask so callers can wait with get().
 */
package io.presage.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class MainThreadRunner {

	/**
	 * On the main thread the task has finished before this returns; otherwise get() blocks until
	 * the main looper runs it.
	 */
	public static <T> FutureTask<T> runOnUiThread(FutureTask<T> f) {
		if (isMainThread()){
			f.run();
		}
		else {
			postToMainThread(f);
		}

		return f;
	}

	public static <T> FutureTask<T> callOnUi(Callable<T> c) {
        return runOnUiThread(new FutureTask<T>(c));
	}

	public static void runOnUi(Runnable r) {
        runOnUiThread(new FutureTask<Object>(r, null));
	}

	public static <T> FutureTask<T> postToMainThread(FutureTask<T> f) {
		new Handler(Looper.getMainLooper()).post(f);
		return f;
	}

	public static boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

}
