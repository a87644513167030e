/*
 * Downloads files from URLs into named directories on a shared two-thread pool, either one request
 * at a time through download or as a group through downloadBatch. setHttpClient must be called
 * first. Until then, every call reports failure at once on the caller's thread. download runs the
 * HTTP request, writes the body to directory/fileName, and reports onStart and then onFinished or
 * onFailed from the pool thread. downloadBatch starts a separate thread that submits each request
 * through download, waits on a latch until all have reported, then checks every file before
 * calling onBatchFinished or onBatchFailed.
 */
package io.presage.download;

import okhttp3.Headers;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import io.presage.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager2 {
    public static final String TAG = DownloadManager2.class.getSimpleName();

    // guards directory creation
    private static Lock lock = new ReentrantLock();

    private static final DownloadManager2 instance = new DownloadManager2();

    private ApiClient httpClient;

    private final ThreadFactory threadFactory = new ThreadFactory() {

        // Names threads "DownloadManager #1", "#2" and so on. The counter keeps growing as idle
        // threads time out and are replaced, so numbers can pass 2.
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "DownloadManager #" + threadCounter.getAndIncrement());
        }
    };

    /**
     * Unbounded, so while both threads are busy, further downloads wait here instead of being
     * rejected.
     */
    private BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    /**
     * Runs two threads at most. An idle thread ends after 6 seconds because the constructor lets
     * core threads time out.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 6L, TimeUnit.SECONDS, taskQueue, threadFactory);

    public static DownloadManager2 getInstance() {
        return instance;
    }

    private DownloadManager2() {
        // Without this, the two core threads would stay alive once started even with nothing
        // queued.
        executor.allowCoreThreadTimeOut(true);
    }
    
    public void setHttpClient(ApiClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Runs one request asynchronously. When the client is unset or request is null, onFailed is
     * called synchronously with no onStart, so a batch still counts that entry down.
     */
    public void download(final DownloadRequest request, final DownloadListener2 listener) {
        if (executor == null || httpClient == null || request == null) {
            Logger.warn(TAG, "maybe you forget to call init method or sth bad happened(executor is null)");
            if (listener != null) {
                listener.onFailed(request);
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;

                if (listener != null) {
                    listener.onStart(request);
                }

                Headers headers = new Headers.Builder().build();

                Response response = null;

                try {
                    // A non-2xx response is not an exception: it leaves result false and ends in
                    // onFailed.
                    response = httpClient.execute(request.getUrl(), headers, 0, "");

                    if (response.isSuccessful()) {
                        File parentFile = new File(request.getDirectory());
                        if (!parentFile.exists()) {
                            ensureDirectory(parentFile);
                        }

                        // Okio.sink on a File opens it for overwrite, so a file from an earlier
                        // run is replaced, and a write that stops partway can leave a shorter file
                        // behind.
                        BufferedSink sink = Okio.buffer(Okio.sink(
                                new File(request.getDirectory(), request.getFileName())));
                        try {
                            sink.writeAll(response.body().source());
                        } finally {
                            // Closing in finally releases the file even if writeAll throws, and
                            // the exception still reaches the outer catch.
                            sink.close();
                        }

                        // success
                        result = true;
                    }
                } catch (Exception e) {
                    // Network errors, the FileNotFoundException from ensureDirectory and write
                    // errors all land here and end as onFailed.
                    Logger.error(TAG, "download failed", e);
                } finally {
                    // response stays null if execute threw, hence the check. Closing releases the
                    // connection.
                    if (response != null) {
                        response.close();
                    }
                }

                // Callbacks run on the pool thread, so listeners must not assume the main thread.
                if (listener != null) {
                    if (result) {
                        listener.onFinished(request);
                    } else {
                        listener.onFailed(request);
                    }
                }
            }
        });
    }

    /**
     * A null array throws IllegalArgumentException, but an unset client is reported through
     * onBatchFailed. Null entries are accepted and make the batch fail.
     */
    public void downloadBatch(DownloadRequest requests[], BatchCallback listener) {
        if (requests == null) throw new IllegalArgumentException();

        if (executor == null || httpClient == null) {
            Logger.warn(TAG, "maybe you forget to call init method or sth bad happened(executor is null)");
            if (listener != null) {
                listener.onBatchFailed();
            }
            return;
        }

        // Runs on its own thread rather than the pool. DownloadTask blocks on its latch, and on
        // the pool it would take one of the two threads the downloads use.
        new Thread(new DownloadTask(requests, listener)).start();
    }

    public static class DownloadRequest {
        private String url;
        private String directory;
        private String fileName;

        /**
         * All three values must be non-null and non-empty or this throws. There are no setters, so
         * a request is fixed once built.
         */
        public DownloadRequest(String url, String directory, String fileName) {
            if (url == null || url.isEmpty() || directory == null || directory.isEmpty()
                    || fileName == null || fileName.isEmpty()) {
                throw new IllegalArgumentException();
            }

            this.url = url;
            this.directory = directory;
            this.fileName = fileName;
        }

        public String getUrl() {
            return url;
        }

        public String getDirectory() {
            return directory;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * For a request that reaches the pool, onStart comes first, then exactly one of onFailed or
     * onFinished.
     */
    public interface DownloadListener2 {
        void onStart(DownloadRequest request);

        void onFailed(DownloadRequest request);

        void onFinished(DownloadRequest request);
    }

    /**
     * onBatchStart runs on the batch thread before any download is submitted, and exactly one of
     * onBatchFailed or onBatchFinished follows. An unset client skips onBatchStart.
     */
    public interface BatchCallback {
        void onBatchStart();

        void onBatchFailed();

        void onBatchFinished();
    }

    /**
     * Inner class, so it calls download on the enclosing instance.
     */
    private class DownloadTask implements Runnable {
        private DownloadRequest[] requests;
        private BatchCallback listener;

        public DownloadTask(DownloadRequest[] requests, BatchCallback listener) {
            this.requests = requests;
            this.listener = listener;
        }

        @Override
        public void run() {
            // One count per request, and each per-request listener counts down once in onFailed or
            // onFinished. An empty array gives a count of 0: await returns at once, the check loop
            // does nothing, and the batch finishes.
            final CountDownLatch latch = new CountDownLatch(requests.length);
            // Written by pool threads (or the batch thread for rejected entries) and read only
            // after the latch.
            final AtomicBoolean failed = new AtomicBoolean(false);

            if (listener != null) {
                listener.onBatchStart();
            }

            for (DownloadRequest request : requests) {
                download(request, new DownloadListener2() {
                    @Override
                    public void onStart(DownloadRequest request) {
                        String url = request == null ? "null" : request.getUrl();
                        Logger.debug(TAG, "onStart: " + url);
                    }

                    @Override
                    public void onFailed(DownloadRequest request) {
                        String url = request == null ? "null" : request.getUrl();
                        Logger.debug(TAG, "onFailed: " + url);
                        failed.set(true);
                        latch.countDown();
                    }

                    @Override
                    public void onFinished(DownloadRequest request) {
                        String url = request == null ? "null" : request.getUrl();
                        Logger.debug(TAG, "onFinished: " + url);
                        latch.countDown();
                    }
                });
            }

            try {
                // If interrupted, the stack trace is printed and the file check below runs without
                // waiting for downloads still in flight.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // every download must succeed, and every file must exist and be non-empty
            for (DownloadRequest request : requests) {
                // Example: with three requests where the second gets a 404, failed is true, so the
                // first iteration already calls onBatchFailed and returns.
                File f = request == null ? null : new File(request.getDirectory(), request.getFileName());
                // A failed download fails the batch even when a file from an earlier run is there.
                if (failed.get() || f == null || !f.exists() || f.length() <= 0) {
                    if (listener != null) {
                        listener.onBatchFailed();
                    }
                    return;
                }
            }

            if (listener != null) {
                listener.onBatchFinished();
            }
        }
    }

    /**
     * <p>
     * Ensure a directory exists, creating it if necessary.
     * </p>
     *
     * @param directory
     *            the directory to check
     * @throws FileNotFoundException
     *             if the directory was not created along with all necessary parent directories
     */
    private void ensureDirectory(File directory) throws FileNotFoundException {
        // Checks without the lock so the usual case skips locking, then checks again under it.
        // mkdirs returns false when the directory already exists, so a thread that lost the race
        // would otherwise throw.
        if (!directory.exists()) {
            lock.lock();
            try {
                if (!directory.exists()) {
                    Logger.debug("Creating directory {}", directory.getAbsolutePath());
                    if (!directory.mkdirs()) {
                        throw new FileNotFoundException("Can't create directory " + directory.getAbsolutePath());
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
