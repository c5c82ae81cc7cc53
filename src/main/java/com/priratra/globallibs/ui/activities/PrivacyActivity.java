/*
 * Displays the privacy consent screen: app name and logo, links that open the privacy policy and
 * user agreement in H5Dialog, and a list of permissions. Agreeing sets RESULT_OK and finishes,
 * while disagreeing or pressing back calls HelperFunc.exitApp. Callers set the static logoRes and
 * the permission arrays before launching. When permissionTextItems is non-null,
 * PermissionsTextAdapter shows it as numbered sections with nested tip lists in text_recyclerView.
 * Otherwise PermissionsAdapter shows permissionItems as icon rows in recyclerView.
 */
package com.priratra.globallibs.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.base.BaseActivity;
import com.priratra.globallibs.misc.HelperFunc;
import com.priratra.globallibs.ui.dialog.H5Dialog;
import com.priratra.globallibs.ui.dialog.fulldialog.PermissionItem;
import com.priratra.globallibs.ui.dialog.fulldialog.PermissionTextItem;

public class PrivacyActivity extends BaseActivity {

    RecyclerView recyclerView;
    /**
     * Static, so it must be set before the activity starts; initUI applies it to img_logo.
     */
    public static int logoRes = 0; // logo
    /**
     * Static inputs read by initPermission. This array is used only when permissionTextItems is
     * null.
     */
    public static PermissionItem[] permissionItems;
    public static PermissionTextItem[] permissionTextItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initStatusBar(true, findViewById(R.id.statusBar));

        initUI();

    }

    void initUI(){
       findViewById(R.id.disagree).setOnClickListener((view)->{
           HelperFunc.exitApp(this);
       });
       findViewById(R.id.agree).setOnClickListener((view)->{
           // Agreeing is the only path that returns RESULT_OK to the caller.
           setResult(RESULT_OK);
           finish();
       });
       findViewById(R.id.policy_privacy).setOnClickListener((View v) ->{
           H5Dialog.getInstance().showPrivacy(this);
       });
       findViewById(R.id.user_agreement).setOnClickListener((View v) ->{
           H5Dialog.getInstance().showAgreement(this);
       });

       TextView txtAppname = findViewById(R.id.txt_appname);
       ImageView imgLogo = findViewById(R.id.img_logo);
       txtAppname.setText(AppUtil.getAppName());
       imgLogo.setImageResource(logoRes);

        // Runs after the header views are filled; it chooses which list to show.
        initPermission();
    }
    // 隐私文字列表适配器
    public static class PermissionsTxtListAdapter extends RecyclerView.Adapter {
        /**
         * One row per string, indexed directly by position.
         */
        private final String[] tips;

        public PermissionsTxtListAdapter(String[] tips) {
            this.tips = tips;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so a bare anonymous subclass is needed; the
            // toString override only returns the inherited value.
            return new RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_full_dialog_permission_text_tip_item, parent, false)
            ) {
                @NonNull
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            TextView tip = view.findViewById(R.id.tip);
            tip.setText(tips[position]);

        }

        @Override
        public int getItemCount() {
            return tips.length;
        }
    }



    // 隐私文字适配器
    public static class PermissionsTextAdapter extends RecyclerView.Adapter {
        private final PermissionTextItem[] permissionItems;
        private final Activity activity;

        public PermissionsTextAdapter(Activity activity, PermissionTextItem[] permissionItems) {
            this.activity = activity;
            this.permissionItems = permissionItems;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_full_dialog_permission_text_item, parent, false)
            ) {
                @NonNull
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            PermissionTextItem item = permissionItems[position];
            TextView title = view.findViewById(R.id.title);
            // Each bind builds a new single-column vertical layout manager and a new inner
            // adapter, so a recycled row gets its nested list replaced, not reused.
            StaggeredGridLayoutManager stagg = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

            recyclerView.setLayoutManager(stagg);
             // The section's tip strings become the rows of the nested list.
             PermissionsTxtListAdapter adapter = new PermissionsTxtListAdapter(item.getTip());
            recyclerView.setAdapter(adapter);
            // Numbering starts at 1: position 0 with title "Camera" shows "1.Camera".
            title.setText((position+1)+"." +item.getTitle());

        }

        @Override
        public int getItemCount() {
            return permissionItems.length;
        }
    }

    // 隐私图片适配器
    public static class PermissionsAdapter extends RecyclerView.Adapter {
        private final PermissionItem[] permissionItems;
        private final Activity activity;

        public PermissionsAdapter(Activity activity, PermissionItem[] permissionItems) {
            this.activity = activity;
            this.permissionItems = permissionItems;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_full_dialog_permission_item, parent, false)
            ) {
                @NonNull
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
            View imgView = view.findViewById(R.id.imageView);

            // item.getId() is used as a drawable resource id and set as the view's background, not
            // as an image source.
            imgView.setBackground(activity.getResources().getDrawable(item.getId()));
            TextView title = view.findViewById(R.id.title);
            TextView tip = view.findViewById(R.id.tip);

            title.setText(item.getTitle());
            // Tip text for this permission row, shown under the title.
            tip.setText(item.getTip());
        }

        @Override
        public int getItemCount() {
            return permissionItems.length;
        }
    }
    public void initPermission() {
        // Only one branch runs, so this layout manager is attached to just one RecyclerView.
        StaggeredGridLayoutManager stagg = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        // permissionTextItems wins whenever it is non-null. permissionItems must then be non-null
        // in the other case, because the adapter reads its length.
        if (permissionTextItems == null) {
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(stagg);
            PermissionsAdapter adapter = new PermissionsAdapter(this, permissionItems);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView = findViewById(R.id.text_recyclerView);
            recyclerView.setLayoutManager(stagg);
            PermissionsTextAdapter adapter = new PermissionsTextAdapter(this, permissionTextItems);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, then the app exits, so back behaves like disagree.
        super.onBackPressed();
        HelperFunc.exitApp(this);
    }
}
