package com.dorvira.lib.baseexplorer.c;

import android.os.Bundle;

/**
 * Callback interface that is used to return bundle as result.
 */
public interface BundleCallback {

    /**
     * Receives a result Bundle, for example from ItemActionListener.onItemAction.
     */
    public void onResult(Bundle bundle);

}
