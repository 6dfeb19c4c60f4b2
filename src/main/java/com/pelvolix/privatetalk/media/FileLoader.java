/*
 * Builds the row list for one music browser path on a pool thread and hands it to the adapter on
 * the UI thread. start() creates the loader and runs it. The adapter stores the loader in loadTask
 * and may set focusName beforehand. onPostExecute fills the adapter, clears the loading state and
 * moves the selection to the focused row. The cancelled flag, not AsyncTask's own cancel, keeps a
 * stale loader from touching the adapter.
 */
package com.pelvolix.privatetalk.media;

import android.os.AsyncTask;
import android.os.Environment;

import com.pelvolix.privatetalk.widget.FileItem;
import com.pelvolix.privatetalk.widget.FileListAdapter;
import com.pelvolix.privatetalk.widget.MediaTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the rows of one music browser path in the background and hands them to the adapter.
 * "" lists the storage roots; a path starting with the separator lists that folder's
 * sub-folders and the audio files the music panel plays (MediaTypes). Other paths give an empty list.
 */
public final class FileLoader extends AsyncTask<Void, Void, List<FileItem>> {

    /**
     * The flag is volatile because it is set from outside and read by the background loop. When it
     * is set, listing stops early and onPostExecute changes nothing.
     */
    public volatile boolean cancelled;

    private final String path;
    private final FileListAdapter adapter;
    private final boolean inTouchMode;
    private final boolean searchScroll;

    private FileLoader(String path, FileListAdapter adapter, boolean inTouchMode, boolean searchScroll) {
        this.path = path;
        this.adapter = adapter;
        this.inTouchMode = inTouchMode;
        // Only used after loading: inTouchMode decides whether the adapter's own selection is
        // moved, while searchScroll is stored but never read in this class.
        this.searchScroll = searchScroll;
    }

    public static FileLoader start(String path, FileListAdapter adapter, boolean inTouchMode, boolean searchScroll) {
        FileLoader loader = new FileLoader(path, adapter, inTouchMode, searchScroll);
        // The loader runs on the shared thread pool, so loads for several paths can overlap; the
        // cancelled flag and the loadTask check keep them apart.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return loader;
    }

    @Override
    protected List<FileItem> doInBackground(Void... params) {
        List<FileItem> list = new ArrayList<FileItem>();
        if (path.length() == 0) {
            // The root list has a single row, the external storage directory, and its absolute
            // path serves as both the name and the path.
            File storage = Environment.getExternalStorageDirectory();
            if (storage != null)
                list.add(new FileItem(storage.getAbsolutePath(), storage.getAbsolutePath(), true));
            return list;
        }
        if (path.charAt(0) != File.separatorChar)
            return list;

        File[] files = new File(path).listFiles();
        // listFiles returns null when the path is not a readable directory, and the user then sees
        // an empty list.
        if (files == null)
            return list;
        for (File f : files) {
            // A cancelled loader returns a partial, unsorted list, which onPostExecute then
            // discards.
            if (cancelled)
                return list;
            // Names starting with a dot are skipped, folders included.
            if (f.getName().startsWith("."))
                continue;
            if (f.isDirectory())
                list.add(new FileItem(f.getName(), f.getAbsolutePath(), true));
            else if (MediaTypes.canOpenInApp(f.getName()))
                list.add(new FileItem(f.getName(), f.getAbsolutePath(), false));
        }
        // Folders first, then by name
        Collections.sort(list, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                // For example, a folder "b", a file "A.mp3" and a folder "a" end up ordered as a,
                // b, A.mp3.
                if (a.isDirectory != b.isDirectory)
                    return a.isDirectory ? -1 : 1;
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return list;
    }

    @Override
    protected void onPostExecute(List<FileItem> list) {
        // A cancelled loader leaves the adapter alone, so a newer load's rows are never replaced
        // by stale ones.
        if (cancelled)
            return;
        adapter.setItems(list);
        // loadTask is cleared only while it still points to this loader, so a newer loader that
        // started meanwhile stays recorded.
        if (adapter.loadTask == this)
            adapter.loadTask = null;
        adapter.setLoading(false);

        // Focus the row named by focusName (the folder we came up from)
        String focusName = adapter.focusName;
        // focusName is consumed here even when no row matches, so it is applied to one load only.
        adapter.focusName = null;
        if (focusName == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            FileItem item = list.get(i);
            // The path is compared as well as the name because root rows use the full path as
            // their name. A focused root folder therefore matches either way.
            if (focusName.equals(item.name) || focusName.equals(item.path)) {
                // The adapter's own selection is moved only outside touch mode. The list view's
                // selection is set in both modes whenever the activity and list exist.
                if (!inTouchMode)
                    adapter.setSelection(i, true);
                if (adapter.activity != null && adapter.activity.listView != null)
                    adapter.activity.listView.setSelection(i);
                break;
            }
        }
    }
}
