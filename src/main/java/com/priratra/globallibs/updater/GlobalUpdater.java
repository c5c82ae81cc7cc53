/*
 * Shows a centered update dialog that cannot be cancelled and, on confirm, opens the store listing
 * for this app's own package. A single instance is created lazily by getInstance and used as the
 * entry point. goUpdate builds the dialog from a layout, fills in the given title and content, and
 * wires the two buttons; only the confirm button leads to goMarket.
 */
package com.priratra.globallibs.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratra.globallibs.R;

/**
 * 更新对话框
 */
public class GlobalUpdater {

	private static GlobalUpdater updater;

	/**
	 * Created on first call and reused after that.
	 */
	public static GlobalUpdater getInstance() {
		if (updater == null)
			updater = new GlobalUpdater();
		return updater;
	}

	/**
	 * 显示升级对话框，确认后跳转到应用市场
	 */
	public void goUpdate(Activity mActivity, String title, String content, String channel) {

		// Posted to the UI thread, so goUpdate may be called from a background thread.
		mActivity.runOnUiThread(() -> {
			 {
				Dialog vDialog = new Dialog(mActivity, R.style.UpdaterDialog);
				LayoutInflater vInfla = LayoutInflater.from(mActivity);
				LinearLayout vUpdateView = (LinearLayout) vInfla.inflate(R.layout.updater_dialog, null);
				vDialog.setContentView(vUpdateView);
				ViewGroup.LayoutParams vParams = vUpdateView.getLayoutParams();
				// Width is 74% of the screen width; on a 1080 px wide screen this is (int) 799.2 =
				// 799 px.
				vParams.width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.74);
				vUpdateView.setLayoutParams(vParams);
				TextView vUpTitle = vUpdateView.findViewById(R.id.tv_update_title);
				vUpTitle.setText(title);
				TextView vUpcontent = vUpdateView.findViewById(R.id.tv_update_content);
				vUpcontent.setText(content);
				vUpdateView.findViewById(R.id.btn_update_cancel).setOnClickListener(v -> {
				});
				vUpdateView.findViewById(R.id.btn_update_sure).setOnClickListener(v -> {
					goMarket(mActivity);
				});

				vDialog.getWindow().setGravity(Gravity.CENTER);
				// The back key and taps outside the dialog do not close it, so only the button
				// handlers decide what happens next.
				vDialog.setCancelable(false);
				vDialog.show();
			}
		});
	}

	private void goMarket(Context mContext) {
		String pkname = mContext.getPackageName();
		try {
			// The market scheme URI names this app's package, so whichever installed store handles
			// the scheme opens this app's page.
			Uri uri = Uri.parse("market://details?id=" + pkname);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Needed because the target is started from a plain Context, which may not be an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		} catch (android.content.ActivityNotFoundException anfe) {
			Log.e("MarketTools", "要跳转的应用市场不存在!");

		} catch (Exception e) {
			Log.e("MarketTools", "其他错误：" + e.getMessage());
		}
	}
}
