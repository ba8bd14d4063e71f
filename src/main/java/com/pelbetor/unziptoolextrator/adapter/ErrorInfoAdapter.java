/*
 * Fills a list with one row per ErrorItem, showing its path, its message and an icon picked from
 * its extension. getView inflates the row layout only when no recycled view is passed in, and
 * stores the three child views in an ErrorViewHolder set as the view's tag, so later binds reuse
 * them without looking them up again. Icons always come from the DETAIL view-mode lookup in
 * FileUtils, whatever mode the rest of the screen uses.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.data.ErrorItem;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.data.ViewMode;

import java.util.List;

public class ErrorInfoAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public ErrorInfoAdapter(Context context, List errorInfos) {
        super(context, R.layout.list_item_error_list, errorInfos);
        // Fetched once here and reused by every getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ErrorViewHolder holder = null;

        if (convertView == null) {
            holder = new ErrorViewHolder();
            // Inflated with a null parent, so the root layout parameters in the row XML are not
            // applied from the list.
            convertView = inflater.inflate(R.layout.list_item_error_list, null);
            holder.path = (TextView) convertView.findViewById(R.id.path);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder attached when it was first inflated in the branch
            // above.
            holder = (ErrorViewHolder) convertView.getTag();
        }

        // getItem is cast to ErrorItem, so the list passed to the constructor must hold only
        // ErrorItem objects.
        holder.path.setText(((ErrorItem) getItem(position)).getPath());
        holder.message.setText(((ErrorItem) getItem(position)).getMessage());
        holder.icon.setImageResource(getIconResource((ErrorItem) getItem(position)));

        return convertView;
    }

    /**
     * Maps the item's extension to a drawable id in DETAIL mode; an unknown extension gets
     * whatever default FileUtils returns.
     */
    private int getIconResource(ErrorItem errorItem) {
        String extension = errorItem.getExtension();
        return FileUtils.getFileIcon(ViewMode.DETAIL, extension);
    }
}
