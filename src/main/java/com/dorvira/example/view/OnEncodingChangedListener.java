package com.dorvira.example.view;

/**
 * Receives the group and the checked id when an encoding option is picked.
 */
public interface OnEncodingChangedListener {

    /**
     * Fires when the encoding option has been checked.
     */
    public void onEncodingChecked(EncodingRadioGroup group, int id);
}
