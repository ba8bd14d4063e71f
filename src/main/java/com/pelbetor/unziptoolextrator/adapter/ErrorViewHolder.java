package com.pelbetor.unziptoolextrator.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for error view data 
 *
 */
public class ErrorViewHolder {
    /**
     * Looked up once per inflated row and reused each time the row is recycled.
     */
    TextView path;
    TextView message;
    ImageView icon;
}
