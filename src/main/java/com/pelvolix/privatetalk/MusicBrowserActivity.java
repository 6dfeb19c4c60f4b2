/*
 * Lets the user walk a tree of paths in a list and returns a picked file to the caller, while also
 * tracking check state for rows grouped under filter headers. All setup waits for the storage
 * permission requested in onCreate; onPermissionGranted then builds the adapter, list and path bar
 * and loads the root with navigate(""). navigate and onBackPressed move between paths and share
 * the current and root paths through BrowserState. selectItem, handleKey and updateSelection turn
 * taps and keys into navigation, checks or a result, while setLoading and onResume keep the
 * cursor, header flag and empty text in step with the adapter.
 */
package com.pelvolix.privatetalk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelvolix.privatetalk.widget.FileItem;
import com.pelvolix.privatetalk.widget.FileListAdapter;
import com.pelvolix.privatetalk.media.FileLoader;
import com.pelvolix.privatetalk.widget.MediaLoader;
import com.pelvolix.privatetalk.widget.MediaStoreHelper;
import com.pelvolix.privatetalk.media.BrowserState;
import com.pelvolix.privatetalk.ui.BgListView;
import com.pelvolix.privatetalk.ui.KeyDownObserver;
import com.pelvolix.privatetalk.ui.ListRowView;
import com.pelvolix.privatetalk.ui.ThemeHelper;
import com.pelvolix.privatetalk.ui.drawable.BackgroundDrawable;
import com.pelvolix.privatetalk.util.PermissionHelper;

import java.io.File;
import java.util.Locale;

/**
 * Lets the user browse storage and pick a file; the chosen path is returned to the caller
 * in the "filePath" extra.
 */
public final class MusicBrowserActivity extends BaseActivity implements
        DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener,
        View.OnClickListener,
        KeyDownObserver {

    public FileItem selectedItem;

    private TextView pathLabel;
    private TextView separatorView;
    public BgListView listView;

    public FileListAdapter adapter;
    public MediaLoader loader;
    /**
     * Inputs read by the dialog click handler and cleared whenever any dialog button or a cancel
     * is handled.
     */
    private EditText urlInput;
    private EditText nameInput;
    /**
     * Count of checked rows, filter headers included, kept by updateSelection; it is reset to 0 on
     * every navigate and clamped between 0 and the adapter's row count.
     */
    private int selectedCount;
    /**
     * True when the first loaded row is a filter header (type 11); recomputed in setLoading and
     * used by updateSelection to decide whether a header above a row must follow that row's check
     * state.
     */
    private boolean hasHeader;
    /**
     * Last loading state passed to setLoading; onResume compares it with the adapter's own flag to
     * catch up on changes made while paused.
     */
    public boolean loading;

    /**
     * True while the current path is empty, which is the top-level listing. It also makes the next
     * navigate record its target as BrowserState.rootPath, the point from which onBackPressed
     * jumps straight back to the root.
     */
    public boolean atRoot;
    private boolean needsScroll;

    /**
     * Changes the current path: saves the browser state, updates the path bar and starts
     * loading the new list. {@code selectTitle} names the entry to focus once it is loaded.
     */
    private void navigate(String path, String selectTitle) {
        // Only the first step out of the root is recorded: from the root, navigate("/sdcard")
        // stores rootPath "/sdcard", and a later navigate("/sdcard/Music") leaves it alone because
        // atRoot is then false.
        if (this.atRoot)
            BrowserState.rootPath = path;
        // Must come after the rootPath check above, which needs the previous value; updatePathBar
        // below reads the new one.
        this.atRoot = path.length() == 0;

        this.needsScroll = false;
        this.selectedCount = 0;

        this.updatePathBar();

        // Display the path label
        BrowserState.currentPath = path;
        this.pathLabel.setText(path.length() > 0 && path.charAt(0) != File.separatorChar
                ? path.substring(path.indexOf('*') + 1).replace('\u001a', File.separatorChar)
                : path);

        // Initialize the ScrollBar
        boolean isSearch = path.length() > 0 && (path.startsWith("@*") || path.startsWith("!*"));
        // Mode 2 is kept only for paths starting with "@*" or "!*"; any other path falls back to
        // mode 1, and other modes pass through unchanged.
        this.listView.setScrollBarType(ThemeHelper.scrollBarMode == 2 && !isSearch
                ? 1
                : ThemeHelper.scrollBarMode);

        // Cancel a running load and start loading the new path
        FileListAdapter adapter = this.adapter;
        boolean inTouchMode = this.listView.isInTouchMode();
        // Passed to the loader so that mode-2 handling applies only to those prefixed paths.
        boolean searchScroll = ThemeHelper.scrollBarMode == 2 && isSearch;
        // Flagging the old task keeps its results from landing in the list after the list is
        // cleared for the new path.
        if (adapter.loadTask != null)
            adapter.loadTask.cancelled = true;
        // Selection and scroll are saved before clear() wipes the rows, so the adapter still knows
        // where the user was.
        adapter.previousSelection = adapter.getSelection();
        adapter.previousScroll = adapter.scroll;
        adapter.clear();
        adapter.setLoading(true);
        // Set before the loader starts so that the named row can take focus when the new list
        // arrives; null means there is no preferred row.
        adapter.focusName = selectTitle;
        adapter.loadTask = FileLoader.start(path, adapter, inTouchMode, searchScroll);
    }

    /**
     * Shows or hides the path status bar depending on whether we are at the root.
     */
    private void updatePathBar() {
        // At the root the path label collapses to zero height with no padding, and both it and the
        // separator are gone, so the list takes the space.
        if (this.atRoot) {
            this.pathLabel.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams pathLabelParams = (RelativeLayout.LayoutParams)pathLabel.getLayoutParams();
            pathLabelParams.height = 0;
            this.pathLabel.setLayoutParams(pathLabelParams);
            this.pathLabel.setVisibility(View.GONE);
            this.separatorView.setVisibility(View.GONE);
            return;
        }

        // Away from the root the label wraps its text with theme padding, and its top inset is
        // reduced by pathTopOffset.
        RelativeLayout.LayoutParams pathLabelParams = (RelativeLayout.LayoutParams)pathLabel.getLayoutParams();
        pathLabelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.pathLabel.setLayoutParams(pathLabelParams);
        if (ThemeHelper.isLargeScreen) {
            this.pathLabel.setPadding(
                    ThemeHelper.largePadding,
                    ThemeHelper.largePadding - ThemeHelper.pathTopOffset,
                    ThemeHelper.largePadding,
                    ThemeHelper.largePadding);
        }
        else {
            this.pathLabel.setPadding(
                    ThemeHelper.padding,
                    ThemeHelper.padding - ThemeHelper.pathTopOffset,
                    ThemeHelper.padding,
                    ThemeHelper.padding);
        }

        this.pathLabel.setVisibility(View.VISIBLE);
        this.separatorView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams separatorViewParams = new RelativeLayout.LayoutParams(
                ThemeHelper.iconSize,
                ThemeHelper.iconSize);
        separatorViewParams.leftMargin =  ThemeHelper.controlMargin;
        separatorViewParams.rightMargin = ThemeHelper.controlMargin;
        separatorViewParams.addRule(RelativeLayout.LEFT_OF, R.id.sep);
    }

    /**
     * Handles activation of the row at index, also reached from the D-pad centre key. With
     * focusBeforeSelect on, the first activation of an unfocused row only moves the focus, and a
     * second one acts on it. A directory row other than a filter header opens its path; any other
     * row has its check toggled, and a non-directory row is also returned as the result and closes
     * the activity.
     */
    public final void selectItem(int index) {
        if (this.listView == null || this.adapter == null) return;

        // Not the focused item yet? Just focus it.
        if (ThemeHelper.focusBeforeSelect && this.adapter.getSelection() != index) {
            this.adapter.setSelection(index, true);
            return;
        }

        // Navigate the tree if applicable
        FileItem item = this.adapter.itemAt(index);
        // Nothing happens when no row is found at index.
        if (item == null) return;

        // type 11 is the filter header row
        if (item.isDirectory && item.type != 11) {
            this.navigate(item.path, null);
        } else {
            // The check is toggled before updateSelection, which reads the new state to update
            // counts and headers.
            item.checked = !item.checked;
            updateSelection(index, true);

			// return the chosen file to the caller
			if(!item.isDirectory){
				// The launching intent is reused as the result, so the caller gets its own extras
				// back with "filePath" added.
				Intent i = getIntent();
				i.putExtra("filePath",item.path);
				this.setResult(RESULT_OK, i);
				finish();
			}

        }

    }

    /**
     * Brings counts, filter headers and the on-screen row in line with a check state the caller
     * has already toggled at index. A header row pushes its state down to the rows it covers, and
     * a normal row may in turn check or uncheck the header above it. applyToView asks for only the
     * visible row to be redrawn; when a header changes too, the whole list is refreshed instead.
     */
    public final void updateSelection(int index, boolean applyToView) {
        if (this.listView != null && this.adapter != null) {
            // Focus the item in the list (if the Scroll Cursor is not pointing at it already)
            if (!this.listView.isInTouchMode())
                this.adapter.setSelection(index, true);

            FileItem selectedItemObj = this.adapter.itemAt(index);
            if (selectedItemObj == null) return;

            // The rows a header covers are the type-0 rows after it, up to the next row of any
            // other type.
            if (selectedItemObj.type == 11)
            {
                // Update the item check states of all items below in the list; stop when encountering the next filter item
                boolean newState = this.adapter.itemAt(index).checked;
                for (int i = index + 1; i < this.adapter.getCount(); i++) {
                    FileItem item = this.adapter.itemAt(i);
                    if (item.type != 0)
                        break;  // assumed to be the next filter
                    item.checked = newState;
                }

                // Manually count number of checked items (in case item(s) above filter were already checked)
                this.selectedCount = 0;
                // A full recount is needed because rows elsewhere may already be checked; e.g. 3
                // rows checked above a header that then checks its 4 rows and itself gives 8.
                for (int i = this.adapter.getCount() - 1; i >= 0; i--) {
                    if (this.adapter.itemAt(i).checked)
                        this.selectedCount++;
                }
                this.adapter.refresh();
            } else if (selectedItemObj.checked) {
                // Selecting this item directly? If we have a filter enabled and this is the last selected item, check the filter too
                if (this.hasHeader) {
                    // Iterate up to find the filter item, and check it if necessary
                    for (int i = index; --i >= 0; ) {
                        FileItem item = this.adapter.itemAt(i);
                        if (item.type != 11)
                            continue;

                        // check whether all items under the filter are now checked
                        boolean lastItem = true;
                        for (int j = i; ++j < this.adapter.getCount(); ) {
                            FileItem child = this.adapter.itemAt(j);
                            if (child.type != 0)
                                break;  // assumed to be the next filter
                            else if (!child.checked) {
                                lastItem = false;
                                break;
                            }
                        }

                        // When this was the last unchecked row under the header, the header is
                        // checked and counted too, e.g. a header over 3 rows with 2 checked
                        // becomes checked once the third is. The full refresh redraws both rows,
                        // so the single-row redraw below is skipped.
                        if (lastItem && !item.checked) {
                            item.checked = true;
                            this.selectedCount++;
                            this.adapter.refresh();
                            applyToView = false;
                        }
                        break;  // found filter item
                    }
                }

                this.selectedCount++;
                if (this.selectedCount >= this.adapter.getCount())
                    this.selectedCount = this.adapter.getCount(); // prevent overflow
            } else {
                // Unselecting this item directly? Unselect the filter above us if it was checked
                if (this.hasHeader) {
                    // Iterate up to find the filter item
                    for (int i = index; --i >= 0; ) {
                        FileItem item = this.adapter.itemAt(i);
                        // Unchecking any covered row always unchecks its header, which is then
                        // taken off the count as well.
                        if (item.type == 11) {
                            if (item.checked) {
                                item.checked = false;
                                this.selectedCount--;
                                this.adapter.refresh();
                                applyToView = false;
                            }
                            break;  // found filter item
                        }
                    }
                }

                this.selectedCount--;
                if (this.selectedCount < 0)
                    this.selectedCount = 0; // prevent negative number
            }

            if (applyToView) {
                if (this.listView != null) {
                    BgListView listView = this.listView;
                    // Maps the adapter index to a child of the list, which holds only the visible
                    // rows: with index 12 and first visible position 10 the row is child 2, and an
                    // index outside 0..childCount-1 has no row.
                    int childIndex = index - listView.getFirstVisiblePosition();
                    ListRowView row = (ListRowView) (childIndex >= 0 && childIndex < listView.getChildCount()
                            ? listView.getChildAt(childIndex) : null);

                    if (row != null) {
                        // The list item is visible on screen; just toggle its check state and quit.
                        row.checked = !row.checked;
                        row.bind(row.item, row.position, row.focused);
                        row.invalidate();
                        return;
                    }
                }

                // Rows that are off screen pick up the change when the adapter refreshes.
                this.adapter.refresh();
            }
        }
    }

    /**
     * Call this wrapper function when changing the loading state.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
        if (this.adapter != null) {
            // Recomputed from the first row each time, so each new list decides again whether the
            // header logic applies.
            this.hasHeader = this.adapter.getCount() > 0 && this.adapter.itemAt(0).type == 11;

            // Update the ListView ScrollCursor to a valid position now that the data is done loading
            if (this.listView != null) {
                // The cursor matters only outside touch mode; it is moved to the adapter's
                // selection so that it points at a row of the new data.
                if (!this.listView.isInTouchMode())
                    this.listView.setCursor(this.adapter.getSelection());
            }
        }

        // While loading, the empty list shows the loading text; null clears it once loading ends.
        if (this.listView != null)
            this.listView.setCustomEmptyText(loading ? this.getText(R.string.loading) : null);
    }

    @Override
    public final void onPermissionGranted(int permsRequestCode) {
        // Runs once the storage permission asked for in onCreate (request code 2) is granted.
        // Every view and helper of the activity is created here, so before that the adapter,
        // listView and loader are null.
        MediaStoreHelper.init();

        BrowserState.init(this.getApplicationContext());

        // Theme values are loaded and initialized before any view below reads sizes, colours or
        // the scroll mode from ThemeHelper.
        ThemeHelper.load(getApplicationContext(),this);
        ThemeHelper.initialize();
        ThemeHelper.browserActive = true;

        // Preliminary Initialization
        if (BrowserState.currentPath == null)
            BrowserState.currentPath = "";
        if (BrowserState.rootPath == null)
            BrowserState.rootPath = "";
        this.atRoot = BrowserState.currentPath.length() == 0;


        // The browser always opens at the root: with atRoot true, the navigate("") below stores ""
        // as rootPath.
        this.atRoot = true;

        // The adapter gets a back reference to this activity now, but it is attached to the list
        // only after setContentView has inflated the layout.
        this.adapter = new FileListAdapter();
        this.adapter.activity = this;
        this.loader = new MediaLoader();

        this.setContentView(R.layout.activity_music_browser);

        this.pathLabel  = (TextView)this.findViewById(R.id.lblPath);
        this.pathLabel.setTextColor(ThemeHelper.textColor);
        ThemeHelper.applyTextStyle(this.pathLabel);
        // Setup background
        this.pathLabel.setBackgroundDrawable(new BackgroundDrawable(ThemeHelper.backgroundColor));

        this.listView = (BgListView)this.findViewById(R.id.list);
        this.listView.setOnKeyDownObserver(this);
        this.adapter.attach(this.listView);

        this.separatorView = (TextView)this.findViewById(R.id.sep);
        // The separator is sized from theme values, centred vertically and placed to the left of
        // the chkAll view.
        RelativeLayout.LayoutParams separatorViewParams = new RelativeLayout.LayoutParams(
                ThemeHelper.separatorWidth,
                ThemeHelper.separatorHeight);
        separatorViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        separatorViewParams.addRule(RelativeLayout.LEFT_OF, R.id.chkAll);
        separatorViewParams.leftMargin = ThemeHelper.controlMargin;
        separatorViewParams.rightMargin = ThemeHelper.controlMargin;
        this.separatorView.setLayoutParams(separatorViewParams);

        // Setup background
        this.separatorView.setBackgroundDrawable(new BackgroundDrawable(ThemeHelper.backgroundColor));

        if (ThemeHelper.isLargeScreen) {
            this.pathLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeHelper.pathTextSize);
        }

        // Set up the control panel for the current scroll bar mode
        switch (ThemeHelper.scrollBarMode) {
            // Modes 1 and 2 both prepare the scroll controls; any other mode prepares the default
            // ones.
            case 1:
                this.findViewById(R.id.panelControls);
                ThemeHelper.prepareScrollControls();
                break;
            case 2:
                this.findViewById(R.id.panelControls);
                ThemeHelper.prepareScrollControls();
                break;
            default:
                this.findViewById(R.id.panelControls);
                ThemeHelper.prepareDefaultControls();
                break;
        }

        if (ThemeHelper.isLargeScreen) {
            ThemeHelper.applyListStyle(this.listView);
        }

        ThemeHelper.initApplication(this.getApplication());

        // The path bar is set for the root state before the first load starts.
        if (atRoot)
        updatePathBar();
        // Starts loading the top-level listing with no row to focus.
        this.navigate("", null);

        //hide bottom layout
        View panelControls = findViewById(R.id.panelControls);
        panelControls.setVisibility(View.GONE);

        // A banner ad is requested each time the permission grant builds the screen.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Returns true for the keys it consumes. Left and right are swallowed, centre activates the
     * focused row as selectItem does, and space toggles the focused row's check outside the root;
     * a negative selection means there is no focused row, so nothing happens.
     */
    @Override
    public final boolean handleKey(int keyCode)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (this.adapter != null) {
                    // Select the currently focused item
                    int currentPos = this.adapter.getSelection();
                    if (currentPos >= 0)
                        this.selectItem(currentPos);
                }
                return true;
            case KeyEvent.KEYCODE_SPACE:
                if (!this.atRoot && this.adapter != null) {
                    // Select or deselect the currently focused item
                    int currentPos = this.adapter.getSelection();
                    if (currentPos >= 0) {
                        FileItem item = this.adapter.itemAt(currentPos);
                        // Unlike selectItem, space only toggles the check and never opens a folder
                        // or returns a file.
                        item.checked = !item.checked;
                        this.updateSelection(currentPos, true);
                    }
                }
                return true;
        }

        return false;
    }

    /**
     * Leaves the activity from the root; otherwise it steps one level up and focuses the entry
     * just left. Reaching the path recorded as rootPath, or a one-character path such as "/", goes
     * straight back to the root listing with focus on the path just left.
     */
    @Override
    public final void onBackPressed() {
        if (atRoot)
            finish();
        else {
            // Attempt to navigate to the parent folder
            if (BrowserState.currentPath.length() == 0) {
                finish();
                return;
            }

            if (BrowserState.currentPath.length() != 1 && !BrowserState.currentPath.equals(BrowserState.rootPath)) {
                if (BrowserState.currentPath.charAt(0) != File.separatorChar) {
                    int index = BrowserState.currentPath.indexOf('*');
                    String parentPath = BrowserState.currentPath.substring(0, index);
                    String filter = BrowserState.currentPath.substring(index + 1);
                    index = parentPath.lastIndexOf(File.separatorChar, parentPath.length() - 1);
                    if (index < 0)
                        this.navigate("", BrowserState.currentPath);
                    else
                        this.navigate(parentPath.substring(0, index) + '*' + filter.substring(0, filter.lastIndexOf('\u001a')), parentPath + '*');
                    return;
                }

                // Navigate up to the parent path, then set focus on the last selected item
                int index = BrowserState.currentPath.lastIndexOf(File.separatorChar, BrowserState.currentPath.length() - 1);
                String curPath = BrowserState.currentPath;
                this.navigate(index > 0 ? BrowserState.currentPath.substring(0, index) : File.separator,
                        index >= 0 && index < curPath.length() ? curPath.substring(index + 1) : null);
            }
            else
                this.navigate("", BrowserState.currentPath);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog is handled like its negative button, which only clears the input
        // fields.
        this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button reads the inputs; every button ends by dropping both field
        // references.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Clean up user input
            String url = this.urlInput.getText().toString().trim();
            // Inputs shorter than 4 characters after trimming are ignored.
            if (url.length() >= 4) {
                int startIndex;

                // normalize the protocol to lower case
                String protocolStr = url.toLowerCase(Locale.US);
                if (protocolStr.startsWith("http://")) {
                    startIndex = 7;
                    url = "http://" + url.substring(startIndex);
                }
                else if (protocolStr.startsWith("https://")) {
                    startIndex = 8;
                    url = "https://" + url.substring(startIndex);
                }
                else {
                    // assume the URL
                    startIndex = 7;
                    url = "http://" + url;
                }

                String name = this.nameInput.getText().toString().trim();
                // An empty name falls back to the URL without its scheme.
                if (name.length() == 0) {
                    name = url.substring(startIndex);
                }
            }
        }

        this.urlInput = null;
        this.nameInput = null;
    }

    @Override
    public final void onClick(View v) {
    }


    /**
     * Reloads theme values for the new configuration and re-styles the list on large screens; the
     * list is still null if the permission has not been granted.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reload the theme data for the new configuration
        ThemeHelper.load(this.getApplicationContext(), this);

        // Re-apply the list style (it still uses the old values)
        if (ThemeHelper.isLargeScreen) {
            if (this.listView != null) {
                ThemeHelper.applyListStyle(this.listView);
            }
        }

    }

    /**
     * Only asks for the storage read permission here (request code 2); all setup runs in
     * onPermissionGranted once it is granted.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionHelper.requestPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, 2);

    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        this.selectedItem = null;
        this.pathLabel = null;
        this.listView = null;
        this.separatorView = null;

        // Cancel a running load (no adapter when the permission was denied)
        FileListAdapter adapter = this.adapter;
        // The pending load is flagged cancelled, and the adapter is reset to not loading with no
        // row to focus.
        if (adapter != null && adapter.loadTask != null) {
            adapter.loadTask.cancelled = true;
            adapter.loadTask = null;
            adapter.focusName = null;
            adapter.setLoading(false);
        }
        this.adapter = null;

        if (this.loader != null) {
            MediaLoader loader = this.loader;
            // The listener and the active request are cleared while holding loader.lock, so any
            // other code synchronized on the same lock sees both changes together; the active
            // request is finished with -1 before it is dropped.
            synchronized (loader.lock) {
                loader.listener = null;
                if (loader.activeRequest != null) {
                    loader.activeRequest.finish(-1);
                    loader.activeRequest = null;
                }
            }
            // stop any bitmap decoding in progress
            loader.options.mCancel = true;
            loader.pendingItems = null;
            loader.loadedItems = null;
            loader.handler = null;
            // The loader's thread is told to quit, and the reference is dropped after its handler
            // has been cleared.
            if (loader.thread != null) {
                loader.thread.quit();
                loader.thread = null;
            }
            this.loader = null;
        }


    }

    @Override
    protected final void onPause() {
        super.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();

        AppUtils.sendScreenView(this);

        // Catch up with a loading state change that happened while we were in the background
        // (no adapter before the storage permission is granted)
        if (this.adapter != null && this.loading != this.adapter.loading)
            this.setLoading(this.adapter.loading);
    }
}
