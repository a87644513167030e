/*
 * Manages downloaded campaign files in internal storage under
 * filesDir/presage/cached/<group>/<campaignId>. A campaign whose requests are built with
 * lockedCache goes into a directory with the "_locked" suffix until unlock renames it to its plain
 * name. buildRequests turns remote file URLs into download targets that repeat each URL's path
 * inside the campaign directory. isComplete checks a campaign's files against an expected list,
 * and the delete, list and copy helpers work on these same directories. Listing skips locked
 * directories, so a campaign shows up only after it is unlocked.
 */
package io.presage.util;

import android.content.Context;

import io.presage.model.campaign.files.FileList;
import io.presage.model.campaign.files.RemoteFile;

import io.presage.download.DownloadManager2.DownloadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Helper class for managing all cache operations for Campaigns:
 * - Saving
 * - Deleting
 * - List campaigns
 */
public class CampaignCache {

    public final static String TAG = CampaignCache.class.getSimpleName();
    
    /**
     * Relative to context.getFilesDir(). It starts and ends with a slash, so paths are joined by
     * plain concatenation.
     */
    static String CACHE_DIR = "/presage/cached/";
    
    /**
     * Any cache directory whose name contains this suffix is skipped by listing and by
     * deleteUnlisted.
     */
    public static String LOCKED_SUFFIX = "_locked";

    private Context context;
    private String group;
    private final String separator = "/";

    public CampaignCache(final Context context, String group) {
        this.context = context;
        this.group = group;
    }

    private String directoryOf(String urlFromFile) {
        // Returns the URL path up to its last separator, for example /a/b for /a/b/img.png, or
        // null for a malformed URL.
        String directory = null;
        try {
            URL urlFile = new URL(urlFromFile);
            directory = urlFile.getPath().substring(0,
                    urlFile.getPath().lastIndexOf(File.separator));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return directory;
    }

    /**
     * Generates a String array with all the directories from the urls
     * @param urls list of url objects
     * @return A list of directories from the urls received
     */
    public String[] getDirectories(FileList urls) {
        int i = 0;
        String[] arrayString = new String[0];
        if (urls == null) {
            return arrayString;
        }
        // One entry per file, in iteration order; a malformed URL leaves a null entry.
        arrayString = new String[urls.count()];
        for (Iterator<RemoteFile> iter = urls.iterator(); iter.hasNext(); i++) {
            String url = iter.next().getUrl();
            arrayString[i] = directoryOf(url);
        }
        return arrayString;
    }

    /**
     * Creates a list of DownloadRequest based on the urls sent
     * in order to request a set of files using the DownloadManager
     *
     * @param urls list of url objects
     * @param campaignId The campaign ID ot the urls asociated
     * @param targetDir the target dir to save the urls asociated
     * @param lockedCache boolean to determine the cache is locked
     * @return The list of the DownloadRequest of each url
     */
    public DownloadRequest[] buildRequests(FileList urls,
                                                    String campaignId, String targetDir, boolean lockedCache) {
        int itemsPosition = 0;
        // The array is sized for every file, so files that are skipped leave null slots at its
        // end.
        DownloadRequest[] downloadFiles = new DownloadRequest[
                urls != null ? urls.count() : 0];

        // Validate parameters and generate list of files to download.
        if (urls != null && urls.count() != 0
                && !(campaignId == null) && !campaignId.isEmpty() &&
                !(targetDir == null) && !targetDir.isEmpty()) {

            // No request is built unless there are files, a campaign id and a target directory;
            // otherwise every slot stays null.
            for (Iterator<RemoteFile> iter =
                    urls.iterator(); iter.hasNext();) {
                RemoteFile file = iter.next();

                // An empty URL ends the loop, so the files after it get no request.
                if(file.getUrl().isEmpty()) {
                    break;
                }

                try {
                    URL urlFromFile = new URL(file.getUrl());
                    String destination;
                    // For URL path /a/b/img.png, group g, campaign 42 and target dir res, the
                    // directory is <filesDir>/presage/cached/g/42/res/a/b, with 42_locked in place
                    // of 42 for a locked cache.
                    if (lockedCache) {
                        destination = context.getFilesDir()
                                + CACHE_DIR + group + "/" + campaignId + LOCKED_SUFFIX  + "/"
                                + targetDir + urlFromFile.getPath().
                                substring(0, urlFromFile.getPath().lastIndexOf(File.separator));
                    } else {
                        destination = context.getFilesDir()
                                + CACHE_DIR + group + "/" + campaignId + "/"
                                + targetDir + urlFromFile.getPath().
                                substring(0, urlFromFile.getPath().lastIndexOf(File.separator));
                    }

                    String filename = urlFromFile.getPath()
                            .substring(urlFromFile.getPath().lastIndexOf(File.separator) + 1);
                    File cacheRoot = new File(context.getFilesDir() + CACHE_DIR);
                    // Canonical paths resolve ".." segments taken from the URL path, so a file
                    // that would land outside the cache root gets no request.
                    if (!isInside(cacheRoot, new File(destination, filename))) {
                        Logger.warn(TAG, "Skipping download outside cache: " + file.getUrl());
                        continue;
                    }
                    downloadFiles[itemsPosition++] =
                            new DownloadRequest(file.getUrl(), destination, filename);
                } catch (MalformedURLException mue) {
                    // A malformed URL is printed and skipped.
                    mue.printStackTrace();
                }
            }
        }
        return downloadFiles;
    }

    private static boolean isInside(File base, File target) {
        try {
            // The trailing separator stops a sibling such as "cachedX" from matching as a prefix
            // of "cached"; any IOException counts as outside.
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Delete the campaigns downloaded that are not in the list sent
     * 
     * @param keepList names of the campaigns to keep
     */
    public void deleteUnlisted(ArrayList<String> keepList) {
        // Names are matched exactly, and names containing LOCKED_SUFFIX are kept even when they
        // are not listed.
        String bPath = context.getFilesDir() + CACHE_DIR + group;
        File base = new File(bPath);
        if(base.exists()) {
            File[] fList = base.listFiles();
            for (int i = 0; i < fList.length; i++) {
                String fn = fList[i].getName();
                if (!fn.contains(LOCKED_SUFFIX)) {
                    int j = 0;
                    while (j < keepList.size()
                            && !fn.equals(keepList.get(j))) {
                        j++;
                    }
                    if (j == keepList.size()) {
                        deleteCampaign(fn);
                    }
                }
            }
        }
    }

    /**
     * Delete the campaign of the cache handler
     *
     * @param campaignId string to be deleted
     */
    public void deleteCampaign(final String campaignId) {
        final String path = context.getFilesDir() + CACHE_DIR + group + "/" + campaignId;
        File toBeDeleted = new File(path);
    	// Any exception during the delete is logged at debug level and not rethrown.
    	if(toBeDeleted.exists()) {
	        try {
	        	deleteRecursive(toBeDeleted);
	        } catch (Exception de) {
	            Logger.debug(TAG, "deleteCampaign exception", de);
	        }
    	}
    }
    
    /**
     * Delete the directory
     *
     * @param fileOrDirectory file or directory to delete with all its content
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // result of each delete is ignored.
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public boolean campaignExists(String campaignId) {
        File filesDir = context.getFilesDir();
        // Returns false when internal storage has no usable path.
        if (filesDir == null) {
            return false;
        }
        String pathDir = filesDir.getPath();
        if (pathDir.isEmpty()) {
            return false;
        }
        String completePathToCampaign = pathDir + CACHE_DIR + group 
                + "/" + campaignId;
        File directory = new File(completePathToCampaign);
        return directory.exists();
    }

    public boolean isComplete(final String campaignId, final String[] filteredFiles) {
        boolean completed;
        if (campaignExists(campaignId)) {
            completed = true;
            final String completePathToCampaign = context.getFilesDir().getPath() + CACHE_DIR + group
                    + "/" + campaignId;

            File directory = new File(completePathToCampaign);
            final String[] downloadedFiles = listAllFiles(directory.listFiles());

            int i, j;
            // Every downloaded file, collected recursively by absolute path, must contain one of
            // filteredFiles as a substring. The first file that does not causes the whole campaign
            // to be deleted and false to be returned. A campaign directory with no files counts as
            // complete, and a missing one counts as incomplete.
            for (i = 0; i < downloadedFiles.length; i++) {
                boolean fileFound = false;
                for (j = 0; j < filteredFiles.length; j++) {
                    if (downloadedFiles[i].contains(filteredFiles[j])) {
                        fileFound = true;
                    }
                }
                if (!fileFound) {
                    deleteCampaign(campaignId);
                    return false;
                }
            }
        } else {
            completed = false;
        }
        return completed;
    }

    public String findCampaign(final String basename) {
        // Returns the first campaign with a top-level entry named exactly basename, or null.
        // Listing creates missing directories as a side effect.
        for (String campaignItem : listCampaigns()) {
            for (String fileItem : listFilesOf(campaignItem)) {
                if (fileItem.equals(basename)) {
                    return campaignItem;
                }
            }
        }
        return null;
    }

    private String[] listAllFiles(final File[] files) {
        String[] array = new String[0];

        // Flattens the tree into absolute file paths. Directories add their contents but not
        // themselves, so an empty directory adds nothing.
        for (File file : files) {
            final String[] tmpArray;

            if (file.isDirectory()) {
                String[] toCopy = listAllFiles(file.listFiles());
                tmpArray = new String[array.length + toCopy.length];
                System.arraycopy(array, 0, tmpArray, 0, array.length);
                System.arraycopy(toCopy, 0, tmpArray, array.length, toCopy.length);
            } else {
                tmpArray = Arrays.copyOf(array, array.length + 1);
                tmpArray[tmpArray.length - 1] = file.getAbsolutePath();
            }
            array = tmpArray;
        }
        return array;
    }

    private ArrayList<String> listNames(String folderPath) {
        File dir = new File(folderPath);
        File[] files = dir.listFiles();
        ArrayList<String> listNames = new ArrayList<String>();
        // listFiles gives null for a missing path. In that case the directory is created and an
        // empty list is returned, so listing also sets up the folder.
        if (files == null) {
            dir.mkdirs();
            Logger.warn(TAG, dir.getAbsolutePath() + " is NULL");
        } else {
            for (int x = 0; x < files.length; x++) {
                String file = files[x].getName();
                if (!file.contains(LOCKED_SUFFIX)) {
                    listNames.add(files[x].getName());
                }
            }
        }
        return listNames;
    }

    public ArrayList<String> listCampaigns() {
        return listNames(context.getFilesDir() + CACHE_DIR + group);
    }


    /**
     * Gives the same result as listCampaigns: the top-level names in the group directory.
     */
    public ArrayList<String> listCampaignFiles() {
        return listNames(context.getFilesDir() + CACHE_DIR + group);
    }

    public ArrayList<String> listFilesOf(String campaignId) {
        return listNames(context.getFilesDir() + CACHE_DIR + group + "/" + campaignId);
    }
    
    public void unlock(final String campaignId) {
        // The result of renameTo is ignored, so a failed rename leaves the campaign locked and
        // absent from listings.
        new File(context.getFilesDir()
                + CACHE_DIR + group + "/" + campaignId + LOCKED_SUFFIX  + "/")
                   .renameTo(new File(context.getFilesDir() + CACHE_DIR + group + "/" + campaignId + "/"));
    }

    public String getFirstFile(String campaignId) {
        String destPath = null;
        if (campaignId != null) {
            String dirPath = context.getFilesDir() + CACHE_DIR + group + "/"+ campaignId + "/";
            File directory = new File(dirPath);
            if (directory != null && directory.exists()) {
                File[] files = directory.listFiles();
                // listFiles has no defined order, so the "first" file is whichever entry the file
                // system returns first. The result is null when campaignId is null or the
                // directory is missing or empty.
                if (files.length >= 1) {
                    destPath = files[0].getName();
                }
            }
        }
        return destPath;
    }

    /**
     * Move campaign listed in a group (previous) to a cache group (actual)
     * 
     * @param campaignId String to be moved,
     * @param previousGroup String with name of the previous group
     */
    public void moveCampaign(String campaignId, String previousGroup) {
        // Copies the campaign tree under the current group and keeps its directory name; the copy
        // in previousGroup is not removed here.
        final String fromPath = context.getFilesDir() + CACHE_DIR + previousGroup + "/" + campaignId;
        final String toPath = context.getFilesDir() + CACHE_DIR + group + "/";
        copyRecursive(fromPath, toPath);
    }

    private static void copyRecursive(final String fromPath, final String toPath) {
        try {
            File src = new File(fromPath);
            // dst is toPath/<name of src>, and recursing with dst as the new parent rebuilds the
            // same tree below toPath. Each call catches its own exceptions, so a failing entry is
            // printed and its siblings are still copied.
            File dst = new File(toPath, src.getName());
            if (src.isDirectory()) {
                final String[] files = src.list();
                final int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    copyRecursive(new File(src, files[i]).getPath(), dst.getPath());
                }
            } else {
                copyFile(src, dst);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        try {
            // Creates any missing parent directories, then truncates any existing destination and
            // copies source.size() bytes into it.
            if(!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if(!destFile.exists()) {
                destFile.createNewFile();
            }
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            // Closes whichever channels were opened, source first.
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }
}
