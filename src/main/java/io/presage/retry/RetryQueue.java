/*
 * Retries HTTP requests on one dedicated handler thread, shared through a single static instance.
 * enqueue posts a RetryTask at once unless a request with the same url string is already pending.
 * The task runs the request through the ApiClient given to setHttpClient and closes any response.
 * On failure it reposts itself after the policy's next delay. The url leaves pendingUrls on
 * success or when the policy returns -1, after which it can be enqueued again.
 */
package io.presage.retry;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import okhttp3.Request;
import okhttp3.Response;

import io.presage.download.ApiClient;
import io.presage.util.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RetryQueue {

	public static final String TAG = RetryQueue.class.getSimpleName();

	private static RetryQueue INSTANCE = new RetryQueue();

	private HandlerThread thread;
	private ApiClient httpClient;
	Handler handler;
	Looper looper;
	/**
	 * Touched on the retry thread and in enqueue, which reads and adds from the caller's thread.
	 */
	Set<String> pendingUrls = Collections.synchronizedSet(new HashSet<String>());
	
	public static RetryQueue getInstance() {
		return INSTANCE;
	}

	private RetryQueue() {
		// The thread is started here so that getLooper can hand its looper to the handler.
		this.thread = new HandlerThread("Retry Thread");
		this.thread.start();
		this.looper = thread.getLooper();
		this.handler = new Handler(looper);
	}

	public void setHttpClient(ApiClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * 检查pendingUrls是否包含了request对应的方法实现重试请求
	 */
	public synchronized void enqueue(Request request, BackoffPolicy policy) {
	  // Duplicates are matched by url string only, so a second request to the same url with
	  // another method or body is dropped while the first is pending.
	  if(pendingUrls.contains(request.url().toString())) {
	    Logger.debug(TAG, "ignore " + request.url().toString());
	  } else {
		RetryTask task = new RetryTask(request, policy);
		pendingUrls.add(request.url().toString());
		handler.post(task);
	  }
	}

	private class RetryTask implements Runnable {

		private Request request;
		private BackoffPolicy policy;

		public RetryTask(Request request, BackoffPolicy policy) {
			this.request = request;
			this.policy = policy;
		}

		public void run() {
		  if(httpClient != null) {
		        Response response = null;
		        
		        try {
		        	response = httpClient.executeRequest(request);

		        } catch(Exception e) {
		          Logger.info(TAG, "http call failed", e);
		        } finally {
		          if(response != null) {
		            response.close();
		          }
		          
		          // The same policy object is reused on each repost, so a BackoffTimer keeps
		          // growing its interval across attempts. With ZERO the request is retried with no
		          // delay until it succeeds.
		          if(response == null || !response.isSuccessful()) {
		              long backoff = policy.nextDelay();
		              // Only a BackoffTimer has timings to log; ZERO and NEVER have none.
		              if (policy instanceof BackoffTimer) {
		                BackoffTimer timer = (BackoffTimer)policy;
		                long time = timer.getElapsedMillis() / 1000L;
		                Logger.debug("url:", request.url().toString());
		                Logger.debug("test", "total elapsed time: " + time);
		                Logger.debug("test", "Interval: " + (timer.getInterval()/1000));
		                Logger.debug("test", "backoff: " + (backoff/1000L));
		              }
		              if(backoff != -1L) {
		                handler.postDelayed(this, backoff);
		              } else {
		                pendingUrls.remove(request.url().toString());
		              }
		            
		          } else {
		        	pendingUrls.remove(request.url().toString());
		            Logger.debug(TAG, "retry successfully");
		          }
		        }
		      }
		}
	}
}
