/*
 * Shows a confirm dialog with a title, a message and OK and cancel buttons, in two ways. The
 * static show methods keep one DialogFragment in the static instance, replace any earlier one, and
 * fill missing texts with default strings. The instance show methods build a separate AlertDialog
 * from the same layout on each call and share no state with the fragment. In the fragment, a
 * button tap clears the listener before hiding, and onDismiss reports onCancel only while the
 * listener is still set, so a tap is reported once.
 */
package com.priratra.globallibs.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.databinding.DialogTipBinding;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.ui.UIUtil;

public class TipDialog extends DialogFragment {
    private DialogTipBinding binding;
    private IDialogListener listener;
    private String tip;
    private String title;
    private String ok;
    private Activity currentActivity;

    /**
     * The constructors store the texts, activity and listener in fields that initUI reads; any
     * text left null gets a default there.
     */
    public TipDialog(String ok, String title, String tip, Activity currentActivity, IDialogListener listener) {
        this.ok = ok;
        this.title = title;
        this.tip = tip;
        this.currentActivity = currentActivity;
        this.listener = listener;
    }

    public TipDialog(String title, String tip, Activity currentActivity, IDialogListener listener) {
        this.title = title;
        this.tip = tip;
        this.currentActivity = currentActivity;
        this.listener = listener;
    }

    public TipDialog(String tip, Activity currentActivity, IDialogListener listener) {
        this.tip = tip;
        this.currentActivity = currentActivity;
        this.listener = listener;
    }

    public TipDialog(Activity currentActivity, IDialogListener listener) {
        this.currentActivity = currentActivity;
        this.listener = listener;
    }

    /**
     * Used by getInstance for the AlertDialog-based show methods.
     */
    public TipDialog() {
    }

    /**
     * Empties the current instance, listener included, so any onDismiss from the following hide
     * does not call onCancel for a dialog being replaced.
     */
    private static void clearState() {
        instance.ok = null;
        instance.title = null;
        instance.tip = null;
        instance.currentActivity = null;
        instance.listener = null;
    }

    /**
     * Holds the current fragment dialog or the plain object made by getInstance; the static show
     * methods treat either one as a dialog to replace.
     */
    public static TipDialog instance;

    /**
     * Replaces any current dialog, whose listener is then never called, and shows a new one with a
     * custom OK label, title and message.
     */
    public static void show(String ok, String title, String tip, AppCompatActivity activity, IDialogListener listener) {
        if (instance != null) {
            clearState();
            hide();
        }

        instance = new TipDialog(ok, title, tip, activity, listener);
        instance.show(activity.getSupportFragmentManager(), "TipDialog");
    }

    /**
     * As above, but keeps the default OK label.
     */
    public static void show(String title, String tip, AppCompatActivity activity, IDialogListener listener) {
        if (instance != null) {
            clearState();
            hide();
        }

        instance = new TipDialog(title, tip, activity, listener);
        instance.show(activity.getSupportFragmentManager(), "TipDialog");
    }

    /**
     * The title and OK label fall back to their defaults.
     */
    public static void show(String tip, AppCompatActivity activity, IDialogListener listener) {
        if (instance != null) {
            clearState();
            hide();
        }

        instance = new TipDialog(tip, activity, listener);
        instance.show(activity.getSupportFragmentManager(), "TipDialog");
    }

    /**
     * Every text uses its default.
     */
    public static void show(AppCompatActivity activity, IDialogListener listener) {
        if (instance != null) {
            clearState();
            hide();
        }

        instance = new TipDialog(activity, listener);
        instance.show(activity.getSupportFragmentManager(), "TipDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Dialog);
        // Unlike Progress and ScopeStorageDialog, this dialog stays cancelable, so the back key
        // closes it and onDismiss reports onCancel.
        UIUtil.closeIfRecreated(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogTipBinding.inflate(getLayoutInflater());
        View root = binding.getRoot();

        initUI();

        return root;
    }

    private void initUI() {
        // Null texts fall back to the SYS_HINT string for the title, an empty message and the
        // determine string for the OK label.
        binding.title.setText(title == null ? getString(R.string.SYS_HINT) : title);
        binding.tip.setText(tip == null ? "" : tip);
        binding.determine.setText(ok == null ? getString(R.string.determine) : ok);

        binding.cancel.setOnClickListener(v -> {
            // The listener is taken and cleared before hide, so onDismiss sees null and does not
            // add an onCancel after this one.
            IDialogListener tmpListener = listener;

            listener = null;

            hide();
            tmpListener.onCancel();
        });

        binding.determine.setOnClickListener(v -> {
            IDialogListener tmpListener = listener;

            listener = null;

            hide();
            tmpListener.onOK();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Any exception from dismiss is logged, and instance is cleared in any case.
     */
    public static void hide() {
        if (instance == null) {
            return;
        }

        try {
            instance.dismiss();
        } catch (Exception e) {
            AppUtil.e(e);
        }

        instance = null;
    }

    /**
     * Creates the plain object lazily and stores it in instance, the same field the static show
     * methods check.
     */
    public static TipDialog getInstance() {
        if (instance == null)
            instance = new TipDialog();
        return instance;
    }

    /**
     * Builds a fresh AlertDialog on each call, tied to neither the fragment nor instance. It keeps
     * the default cancelable setting, so the back key closes it without calling the listener.
     */
    public void show(String title, String tip, Activity currentActivity, IDialogListener listener) {
        View view = LayoutInflater.from(currentActivity).inflate(R.layout.dialog_tip, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.MyDialog);
        builder.setView(view);

        final AlertDialog b = builder.create();

        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.tip)).setText(tip);

        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            UIUtil.closeDialog(b);
            listener.onCancel();
        });

        view.findViewById(R.id.determine).setOnClickListener(view1 -> {
            UIUtil.closeDialog(b);
            listener.onOK();
        });

        b.show();
    }

    /**
     * Same as the title-and-message form, but also relabels the OK button.
     */
    public void show(String ok, String title, String tip, Activity currentActivity, IDialogListener listener) {
        View view = LayoutInflater.from(currentActivity).inflate(R.layout.dialog_tip, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.MyDialog);
        builder.setView(view);

        final AlertDialog b = builder.create();

        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.tip)).setText(tip);
        ((TextView) view.findViewById(R.id.determine)).setText(ok);

        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            UIUtil.closeDialog(b);
            listener.onCancel();
        });

        view.findViewById(R.id.determine).setOnClickListener(view1 -> {
            UIUtil.closeDialog(b);
            listener.onOK();
        });

        b.show();
    }

    public void show(String tip, Activity currentActivity, IDialogListener listener) {
        View view = LayoutInflater.from(currentActivity).inflate(R.layout.dialog_tip, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.MyDialog);
        builder.setView(view);

        final AlertDialog b = builder.create();

        // The title view is hidden, so only the message shows.
        view.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tip)).setText(tip);

        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            UIUtil.closeDialog(b);
            listener.onCancel();
        });

        view.findViewById(R.id.determine).setOnClickListener(view1 -> {
            UIUtil.closeDialog(b);
            listener.onOK();
        });

        b.show();
    }

    /**
     * Sets no text, so the layout's own texts show.
     */
    public void show(Activity currentActivity, IDialogListener listener) {
        View view = LayoutInflater.from(currentActivity).inflate(R.layout.dialog_tip, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.MyDialog);
        builder.setView(view);

        final AlertDialog b = builder.create();

        view.findViewById(R.id.cancel).setOnClickListener(view1 -> {
            UIUtil.closeDialog(b);
            listener.onCancel();
        });

        view.findViewById(R.id.determine).setOnClickListener(view1 -> {
            UIUtil.closeDialog(b);
            listener.onOK();
        });

        b.show();
    }


    private static final String TAG = "TipDialog";
}
