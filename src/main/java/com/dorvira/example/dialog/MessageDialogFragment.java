/*
 * Builds a titled message dialog with a custom layout and up to two buttons, reporting presses and
 * cancellation to a ConfirmListener. Title, message, icon id, button type and optional label
 * resources travel in the arguments. onCreate restores them, then overlays saved state, then finds
 * a listener. onCreateDialog turns type and labels into button text, visibility and colors. Clicks
 * go to PositiveClickListener and NegativeClickListener, while a cancel reports onNeutral.
 */
package com.dorvira.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Package-visible for the click listeners; set by newInstance or, when null, taken from the
     * target fragment.
     */
    ConfirmListener listener;
    private Button positiveButton;
    private Button negativeButton;
    private String title, message;
    /**
     * Compared against ButtonType values; the arguments can replace this OK_CANCEL default.
     */
    private int buttonType = ButtonType.OK_CANCEL.getValue();
    private int iconId;
    /**
     * 0 means the default label for the button type is used.
     */
    private int customPositiveTextRes = 0;
    private int customNegativeTextRes = 0;


    public static MessageDialogFragment newInstance(String title, String msg, int icon, ConfirmListener listener, int type, int pres,
                                                    int nres) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putInt("iconid", icon);
        args.putInt("type", type);
        args.putInt("negative", nres);
        args.putInt("positive", pres);
        frag.setArguments(args);
        // The listener is held on the instance rather than in the arguments, so a recreated
        // fragment falls back to its target fragment.
        frag.setListener(listener);
        return frag;
    }

    public static MessageDialogFragment newInstance(String title, String msg, int icon,
                                                    ConfirmListener listener, int type) {
        return MessageDialogFragment.newInstance(title, msg, icon, listener, type, 0, 0);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // buttonType is not saved here; onCreate reads it again from the arguments.
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putInt("iconId", iconId);
        outState.putInt("customPositiveTextRes", customPositiveTextRes);
        outState.putInt("customNegativeTextRes", customNegativeTextRes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            restoreArguments(args);
        }

        // Read after the arguments, so saved values win for the fields they cover.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            iconId = savedInstanceState.getInt("iconId");

            customPositiveTextRes = savedInstanceState.getInt("customPositiveTextRes");
            customNegativeTextRes = savedInstanceState.getInt("customNegativeTextRes");
        }

        if (listener == null) {
            try {
                // A target that is not a ConfirmListener dismisses the dialog; with no target at
                // all the listener stays null.
                listener = (ConfirmListener) getTargetFragment();
            } catch (ClassCastException e) {
                dismiss();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Keeps a retained instance from being dismissed when its dialog view is destroyed on a
        // configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_base_view, null);

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        TextView msgView = (TextView) rootView.findViewById(R.id.message);

        // Title and message must be non-null. An empty title keeps the layout's default, and an
        // empty message hides the message panel.
        if (!title.isEmpty())
            titleView.setText(title);

        if (!message.isEmpty()) {
            msgView.setText(message);
        } else {
            rootView.findViewById(R.id.messagePanel).setVisibility(View.GONE);
            msgView.setVisibility(View.GONE);
        }

        positiveButton = ((Button) rootView.findViewById(R.id.btnPositive));
        negativeButton = ((Button) rootView.findViewById(R.id.btnNegative));

        builder.setView(rootView);

        int pres = android.R.string.ok,
                nres = android.R.string.cancel;

        // Label choice, e.g. YES_NO with pres 0 and a custom nres: the positive button shows yes
        // and the negative shows the custom text. Any other type hides the negative button.
        if (buttonType == ButtonType.OK_CANCEL.getValue() || buttonType == ButtonType.YES_NO.getValue()) {

            if (buttonType == ButtonType.YES_NO.getValue()) {
                pres = R.string.yes;
                nres = R.string.no;
            }

            if (customPositiveTextRes != 0)
                pres = customPositiveTextRes;

            if (customNegativeTextRes != 0)
                nres = customNegativeTextRes;


            negativeButton.setText(nres);
            negativeButton.setOnClickListener(new NegativeClickListener(this));

        } else {

            negativeButton.setVisibility(View.GONE);
        }

        // 다이얼로그 버튼 색상, 백그라운드 처리
        // 확인/취소
        if (buttonType == ButtonType.OK_CANCEL.getValue()) {
            // Orange marks the positive button only for OK_CANCEL. YES_NO uses dark grey, and OK
            // gets a light grey single button. Other types keep the layout's look.
            negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
            positiveButton.setBackgroundResource(R.drawable.bg_btn_orange_selector);
            negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
            positiveButton.setTextColor(getResources().getColor(R.color.dialog_orange_font));
        }
        // 예/아니오
        else if (buttonType == ButtonType.YES_NO.getValue()) {
            negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
            positiveButton.setBackgroundResource(R.drawable.bg_btn_dark_gray_selector);
            negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
            positiveButton.setTextColor(getResources().getColor(R.color.dialog_dark_gray_font));
        }
        // 확인
        else if (buttonType == ButtonType.OK.getValue()) {
            positiveButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
            positiveButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
        }

        // The positive button is always shown and wired, whatever the type.
        positiveButton.setText(pres);
        positiveButton.setOnClickListener(new PositiveClickListener(this));

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside touch is reported as neutral, and only when a listener was
        // found.
        if (listener != null) {
            listener.onNeutral(this);
        }
        super.onCancel(dialog);
    }

    /**
     * 다이얼로그 생성시 정보 세팅
     */
    private void restoreArguments(Bundle args) {
        // Argument keys differ from saved-state keys (iconid vs iconId, negative vs
        // customNegativeTextRes); each bundle is read with its own keys, and only present keys
        // overwrite fields.
        if (args.containsKey("title"))
            title = args.getString("title");

        if (args.containsKey("message"))
            message = args.getString("message");
        if (args.containsKey("iconid"))
            iconId = args.getInt("iconid");

        if (args.containsKey("type"))
            buttonType = args.getInt("type");

        if (args.containsKey("negative"))
            customNegativeTextRes = args.getInt("negative");

        if (args.containsKey("positive"))
            customPositiveTextRes = args.getInt("positive");
    }

}
