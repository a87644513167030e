/*
 * Resolves process keys to application labels on one background thread and keeps the results in a
 * concurrent map. enqueue adds a lookup to a queue guarded by a one-permit fair semaphore and
 * stores a placeholder entry at once. run calls processNext in a loop; each call takes one lookup,
 * derives a package name, asks PackageManager (falling back to the packages for the uid) and
 * overwrites the entry with the loaded label or the package name. getInstance must be called
 * first, because it fills in the PackageManager and starts the thread.
 */
package io.presage.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.DeadObjectException;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * This class allows the background caching of app names.
 *
 */
public class AppInfoCache extends Thread
{
    // Singleton Pattern
    static private AppInfoCache instance = null;

    /**
     * These are set once by the first getInstance call. No shown code assigns defaultIcon, so the
     * icons it supplies stay null.
     */
    private PackageManager packageManager = null;
    private Resources resources = null;
    private ActivityManager activityManager = null;
    private Drawable defaultIcon = null;

    private boolean running = true;

    private class CacheEntry
    {
        public String  label;
        public Drawable icon;
    }

    /**
     * uid is the fallback when the key's package cannot be found. origin is only checked for the
     * word "system".
     */
    private class PendingLookup
    {
        public int    uid;
        public String origin;
        public String key;

        public PendingLookup( int uid, String origin, String key )
        {
            this.uid    = uid;
            this.origin = origin;
            this.key    = key;
        }
    }

    /**
     * Concurrent because callers of isCached read it while the worker thread writes it.
     */
    private final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();

    /**
     * A single permit makes this a mutex for pending, which is a plain LinkedList and not safe to
     * share between threads on its own.
     */
    private final Semaphore lock = new Semaphore( 1, true );
    private final LinkedList<PendingLookup> pending = new LinkedList<PendingLookup>();


    /**
     * The first call captures the context's services and starts the thread. Later calls return the
     * same instance and ignore ctx.
     */
    public static AppInfoCache getInstance( Context ctx )
    {
        if ( instance != null )
            return instance;
        else
        {
            AppInfoCache.instance = new AppInfoCache();
            instance.packageManager = ctx.getPackageManager();
            instance.resources = ctx.getResources();
            instance.activityManager = (ActivityManager)ctx.getSystemService( Context.ACTIVITY_SERVICE );
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay().getMetrics( dm );
            // Started only after the fields are set, so run never sees a null packageManager.
            instance.start();
            return instance;
        }
    }



    /**
     * The key is cached at once with itself as label and the default icon, unless a label is
     * already there, so isCached is true before the lookup runs; processNext later replaces that
     * entry.
     */
    public void enqueue( int uid, String origin, String key )
    {
        try {
            lock.acquire();
        }
        catch( InterruptedException e )
        {
            // If interrupted while waiting, it returns without queuing the lookup or writing a
            // placeholder.
            return;
        }
        pending.add( new PendingLookup(uid, origin, key) );
        lock.release();

        CacheEntry entry = new CacheEntry();
        entry.label = key;
        entry.icon  = defaultIcon;

        // A label the lookup already wrote is kept.
        cache.putIfAbsent(key, entry);
    }


    /**
     * Loops forever. It goes straight to the next lookup while work is done and sleeps 500 ms when
     * processNext returns false, which includes failed lookups that were already removed from the
     * queue.
     */
    @Override
    public void run()
    {
        while(true)
        {
            if ( processNext() == true ) continue;
            try {
                sleep( 500 );
            }
            catch( InterruptedException e )
            {
                // Interruption may happen, but should not halt the thread.
            }
        }
    }

    public boolean processNext()
    {
        // This empty check is made without the lock. Only this thread removes items, so a
        // non-empty queue stays non-empty until the locked remove below.
        if ( pending.isEmpty() ) return false;
        PendingLookup req;
        try {
            lock.acquire();
        }
        catch( InterruptedException e )
        {
            return false;
        }
        req = pending.remove();
        lock.release();


        String pkg;
        // Example: the key "com.example.app:remote" gives the package "com.example.app".
        if ( req.key.contains(":") )
            pkg = req.key.substring(0,req.key.indexOf(":"));
        else
            pkg = req.key;
        // Example: origin "system" with key "system_server" maps to "android". A dotted key such
        // as "com.android.systemui" keeps its own package name.
        if ( req.origin.contains("system") && req.key.contains("system") && !req.key.contains(".") && !req.key.contains("osmcore"))
            pkg = "android";

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(pkg, 0);
        } catch ( Exception e)
        {
            // A DeadObjectException drops the lookup without caching anything. Other errors, such
            // as a missing package, fall through to the uid fallback.
            if( e instanceof DeadObjectException)
                return false;
            else
                packageInfo = null;
        }

        if ( packageInfo == null )
        {
            // A uid of zero or less skips the fallback.
            if ( req.uid > 0 )
            {
                String[] packages = null;
                try {
                    packages = packageManager.getPackagesForUid(req.uid);
                } catch ( Exception e)
                {
                    if( e instanceof DeadObjectException)
                        return false;
                    else
                        packages = null;
                }
                // The first package for the uid that resolves wins. A NameNotFoundException moves
                // on to the next one, and any other exception drops the lookup.
                if ( packages != null )
                    for( int i = 0 ; i < packages.length ; i++ )
                        if ( packages[i] != null )
                            try {
                                packageInfo = packageManager.getPackageInfo(packages[i], 0);
                                break;
                            }
                            catch( PackageManager.NameNotFoundException e )
                            {
                                continue;
                            } catch ( Exception e)
                            {
                                return false;
                            }
            }
        }

        String label;
        CacheEntry entry = new CacheEntry();

        if ( packageInfo != null ) {
            try {
                label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            }
            catch( Exception e)
            {
                // If loading the label fails, the lookup is dropped and the placeholder from
                // enqueue stays.
                return false;
            }

            entry.label = label;
        }
        else
        {
            // An unresolved key is cached under its package name, for example "com.example.app".
            entry.label = pkg;
            entry.icon  = defaultIcon;
        }

        // This overwrites the placeholder unconditionally.
        cache.put( req.key, entry );


        return true;
    }

    /**
     * Also true for a placeholder, so it does not show that a real label has been resolved.
     */
    public boolean isCached( String key )
    {
        return ( cache.get(key) != null );
    }


}
