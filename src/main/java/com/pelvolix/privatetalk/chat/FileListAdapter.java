package com.pelvolix.privatetalk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.privatetalk.Entities.TypedPayload;
import com.pelvolix.privatetalk.R;

import java.util.List;

/**
 * This adapter represents an adapter for the dialog that shows the files and directories in a ListView.
 * The adapter binds the "file_row" layout to every entry.
 * The model objects are instances of the class TypedPayload.
 */
public final class FileListAdapter extends BaseAdapter {
    private List entries;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The entry currently being bound. It is only meaningful during getView.
     */
    private TypedPayload currentEntry;

    /**
     * @param context The current context.
     * @param entries The list of entries.
     */
    public FileListAdapter(Context context, List entries) {
        this.context = context;
        this.entries = entries;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final int getCount() {
        return this.entries.size();
    }

    /**
     * Returns the TypedPayload itself, unlike MessageAdapter, which returns the position.
     */
    public final Object getItem(int position) {
        return this.entries.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * Entry types: 1 is a directory with its item count, 2 is a file, and 3 is the up entry. Any
     * other type leaves the row exactly as it was.
     */
    public final View getView(int position, View view, ViewGroup parent) {
        this.currentEntry = ((TypedPayload)this.entries.get(position));

        if (view == null) {
            FileRowViewHolder holder = new FileRowViewHolder();
            view = this.inflater.inflate(R.layout.file_row, null);
            holder.nameView = ((TextView)view.findViewById(R.id.file_name));
            holder.iconView = ((ImageView)view.findViewById(R.id.file_icon));
            holder.detailsView = ((TextView)view.findViewById(R.id.file_details));
            view.setTag(holder);
        }

        // The holder comes from the tag set when the row was first inflated, so recycled rows skip
        // the findViewById calls.
        FileRowViewHolder holder = (FileRowViewHolder)view.getTag();

        switch (this.currentEntry.type) {
        case 1:
            holder.nameView.setText(this.currentEntry.name);
            holder.detailsView.setText(this.currentEntry.number+" item(s)");
            // A directory with zero items gets the empty folder icon.
            if (currentEntry.number > 0)
                holder.iconView.setImageResource(R.drawable.folder_full);
            else
                holder.iconView.setImageResource(R.drawable.folder_empty);
            break;
        case 2:
            holder.nameView.setText(this.currentEntry.name);
            holder.detailsView.setText(this.currentEntry.timestamp+" bytes");
            holder.iconView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.file));
            break;
        case 3:
            // The up entry sets the name and icon and clears the details.
            holder.nameView.setText(this.currentEntry.name);
            holder.detailsView.setText("");
            holder.iconView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.up));
        }

        return view;
    }
}
