/*
 * Shows the privacy and user agreement prompt in four forms: a separate PrivacyActivity, a small
 * dialog, a first-run dialog whose links sit inside one text, and a full dialog listing permission
 * items through FullDialogAdapter. Each form reports the user's choice through a listener. The
 * activity route and the agree buttons of the big and full dialogs also record agreement in
 * MainMgr before reporting. Links to the two documents first ask the listener through onPrivacy or
 * onAgreement, and fall back to H5Dialog only when it returns false.
 */
package com.priratra.globallibs.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.priratra.globallibs.R;
import com.priratra.globallibs.business.MainMgr;
import com.priratra.globallibs.listener.IExecListener;
import com.priratra.globallibs.listener.IPrivacyDialogListener;
import com.priratra.globallibs.ui.UIUtil;
import com.priratra.globallibs.ui.activities.PrivacyActivity;
import com.priratra.globallibs.ui.dialog.fulldialog.PermissionItem;
import com.priratra.globallibs.ui.dialog.fulldialog.PermissionTextItem;

public class PrivacyConfirm {
    /**
     * Created lazily by getInstance; between calls it keeps no state except fullDialog.
     */
    private static PrivacyConfirm instance;

    public static PrivacyConfirm getInstance() {
        if (instance == null) {
            instance = new PrivacyConfirm();
        }
        return instance;
    }

    /**
     * Reports success at once, without showing anything, when agreement is already recorded. The
     * items and logo reach PrivacyActivity through its static fields, not through the Intent.
     * AndroidX allows registerForActivityResult only before the activity reaches STARTED, and it
     * is called on every use here, so call this early, such as from onCreate.
     */
    public static void showActivity(AppCompatActivity activity, PermissionItem[] permissionItems, int logoRes, IExecListener listener) {
        if (MainMgr.getInstance().hasAgreePrivacy()) {
            listener.onSuccess(null);

            return;
        }
        PrivacyActivity.permissionItems = permissionItems;
        PrivacyActivity.logoRes = logoRes;

        ActivityResultLauncher<Intent> launcher =
                activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            MainMgr.getInstance().privacyAgreed();
                            listener.onSuccess(null);
                        });
        Intent intent = new Intent(activity, PrivacyActivity.class);
        launcher.launch(intent);
    }

    /**
     * Same flow as the PermissionItem overload, but PrivacyActivity receives text-only items in
     * permissionTextItems.
     */
    public static void showActivity(AppCompatActivity activity, PermissionTextItem[] permissionTextItem, int logoRes, IExecListener listener) {
        if (MainMgr.getInstance().hasAgreePrivacy()) {
            listener.onSuccess(null);

            return;
        }
        PrivacyActivity.permissionTextItems = permissionTextItem;
        PrivacyActivity.logoRes = logoRes;

        ActivityResultLauncher<Intent> launcher =
                activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            MainMgr.getInstance().privacyAgreed();
                            listener.onSuccess(null);
                        });
        Intent intent = new Intent(activity, PrivacyActivity.class);
        launcher.launch(intent);
    }

    /**
     * The buttons close the dialog and then call onCancel or onOK. Unlike the big and full
     * dialogs, agreeing here does not record agreement in MainMgr, so the listener must do that.
     */
    public void showSmallDialog(Activity currentActivity, IPrivacyDialogListener listener) {
        View view = LayoutInflater.from(currentActivity).inflate(R.layout.privacy_confirm_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setView(view);
        final AlertDialog b = builder.create();


        view.findViewById(R.id.disagree).setOnClickListener(v -> {
            UIUtil.closeDialog(b);
            listener.onCancel();
        });

        view.findViewById(R.id.agree).setOnClickListener(v -> {
            UIUtil.closeDialog(b);
            listener.onOK();
        });

        // A true return means the listener handled the link itself; false shows the built-in
        // privacy page.
        view.findViewById(R.id.policy_privacy_link).setOnClickListener(v -> {
            if (!listener.onPrivacy()) {
                H5Dialog.getInstance().showPrivacy(currentActivity);
            }
        });

        view.findViewById(R.id.user_agreement_link).setOnClickListener(v -> {
            if (!listener.onAgreement()) {
                H5Dialog.getInstance().showAgreement(currentActivity);
            }
        });

        b.show();
    }

    /**
     * First-run dialog that stays open when the user touches outside it. The agreement text is one
     * string, and createSpan turns its bracketed parts into links.
     */
    public void showBigDialog(Activity currentActivity, IPrivacyDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.MyDialog);
        builder.setView(R.layout.privacy_firstin_dialog);
        final AlertDialog b = builder.create();
        // Views set with setView can only be found after the dialog is shown, so show comes before
        // the findViewById calls below.
        b.show();
        b.setCanceledOnTouchOutside(false);
        //  设置部分内容为可点击状态
        SpannableStringBuilder ssb = createSpan(currentActivity, listener);
        TextView tv = b.findViewById(R.id.yonghu);
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
        //  设置点击span后，部分可点击
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        b.findViewById(R.id.disagree).setOnClickListener(view -> {
            UIUtil.closeDialog(b);
            listener.onCancel();
        });

        // onAgree records agreement before onOK runs, so the listener already sees it stored.
        b.findViewById(R.id.agree).setOnClickListener(view -> {
            UIUtil.closeDialog(b);
            onAgree(currentActivity);
            listener.onOK();
        });

        b.show();
    }

    /**
     * Shows the PermissionItems one per row. The array must not be null, because getItemCount
     * reads its length.
     */
    public static class FullDialogAdapter extends RecyclerView.Adapter {
        private PermissionItem[] permissionItems;
        private Activity activity;

        public FullDialogAdapter(Activity currentActivity, PermissionItem[] items) {
            activity = currentActivity;
            permissionItems = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_full_dialog_permission_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row
            // view.
            return new RecyclerView.ViewHolder(view) {
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            PermissionItem item = permissionItems[position];
            // getId is used as a drawable resource id for the icon; title and tip fill the two
            // text views.
            view.findViewById(R.id.imageView).setBackground(activity.getResources().getDrawable(item.getId()));
            ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
            ((TextView) view.findViewById(R.id.tip)).setText(item.getTip());
        }

        @Override
        public int getItemCount() {
            return permissionItems.length;
        }
    }

    /**
     * Holds the dialog from the latest showFullDialog call and is null before any call. A later
     * call replaces it, and the earlier dialog is then no longer tracked.
     */
    public AlertDialog fullDialog;

    /**
     * Passes a listener whose link methods return false, so both links open the built-in H5Dialog
     * pages, and the button results are ignored.
     */
    public void showFullDialog(Activity currentActivity, PermissionItem[] permissionItems) {
        showFullDialog(currentActivity, permissionItems, new IPrivacyDialogListener() {
            @Override
            public void onOK() {

            }

            @Override
            public void onFailed(Object param) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onPrivacy() {
                return false;
            }

            @Override
            public boolean onAgreement() {
                return false;
            }
        });
    }

    /**
     * Lists the permission items and offers agree and disagree. Agree records agreement in MainMgr
     * before onOK.
     */
    public void showFullDialog(Activity currentActivity, PermissionItem[] permissionItems, IPrivacyDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.MyDialog);
        builder.setView(R.layout.privacy_full_dialog);
        final AlertDialog b = builder.create();
        b.show();

        RecyclerView recyclerView = b.findViewById(R.id.recyclerView);
        // One span in a vertical staggered grid gives a single-column list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(new FullDialogAdapter(currentActivity, permissionItems));


        b.setCanceledOnTouchOutside(false);

        b.findViewById(R.id.disagree).setOnClickListener(view -> {
            UIUtil.closeDialog(b);
            listener.onCancel();
        });

        b.findViewById(R.id.agree).setOnClickListener(view -> {
            UIUtil.closeDialog(b);
            onAgree(currentActivity);
            listener.onOK();
        });

        b.findViewById(R.id.policy_privacy).setOnClickListener(v -> {
            if (!listener.onPrivacy()) {
                H5Dialog.getInstance().showPrivacy(currentActivity);
            }
        });

        b.findViewById(R.id.user_agreement).setOnClickListener(v -> {
            if (!listener.onAgreement()) {
                H5Dialog.getInstance().showAgreement(currentActivity);
            }
        });

        b.show();

        // Kept so that fullDialogDismiss can close the dialog from elsewhere.
        fullDialog = b;
    }

    /**
     * Does nothing when no full dialog was shown or when it is already closed.
     */
    public void fullDialogDismiss() {
        if (fullDialog != null && fullDialog.isShowing()) {
            fullDialog.dismiss();
        }
    }

    /**
     * Shared by the agree buttons of the big and full dialogs.
     */
    void onAgree(Activity currentActivity) {
        MainMgr.getInstance().privacyAgreed();
    }

    /**
     * Builds the text for showBigDialog. The first bracket pair becomes the user agreement link
     * and the last pair the privacy link, both drawn in the policy colour without underline. Each
     * span runs from an opening bracket up to, but not including, its closing bracket. For Read
     * [Terms] and [Policy], the first span is 5 to 11 and covers [Terms; the second is 17 to 24.
     * The string must contain brackets, because an index of -1 makes setSpan throw.
     */
    private SpannableStringBuilder createSpan(Activity currentActivity, IPrivacyDialogListener listener) {
        String s = currentActivity.getString(R.string.dialog_policy_text2);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(s);

        int start = s.indexOf("[");
        int end = s.indexOf("]", start);
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                if (!listener.onAgreement()) {
                    H5Dialog.getInstance().showAgreement(currentActivity);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(currentActivity.getResources().getColor(R.color.policy));
                ds.setUnderlineText(false);
            }
        }, start, end, 0);

        // lastIndexOf finds the final pair; if the string has only one pair, both spans cover the
        // same range.
        start = s.lastIndexOf("[");
        end = s.lastIndexOf("]");
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                if (!listener.onPrivacy()) {
                    H5Dialog.getInstance().showPrivacy(currentActivity);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(currentActivity.getResources().getColor(R.color.policy));
                ds.setUnderlineText(false);
            }
        }, start, end, 0);

        return ssb;
    }
}
