/*
 * Asks the user through a confirm/cancel dialog whether to download a named game, and on
 * confirmation starts DownLoadService with the game's URL, bracketed name and index as intent
 * extras. The constructor's Context both builds the dialog and starts the service.
 */
package com.lantarix.weiwan.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lantarix.weiwan.service.DownLoadService;

public class DownLoadUtil {
	private Context context;

	public DownLoadUtil(Context context) {
		this.context = context;
	}

	/**
	 * Nothing is downloaded until the user taps the positive button, and index is passed through
	 * unchanged in the extras.
	 */
	public void gameDown(final String game_name, final String game_url, final int index) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("开启" + "《" + game_name + "》" + "下载？");

			Dialog dialog = new AlertDialog.Builder(context).setTitle("游戏下载").setMessage(sb.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(context, "下载保存到SD卡下面的download文件夹中。", Toast.LENGTH_LONG).show();

					Intent updateIntent = new Intent(context, DownLoadService.class);
					Bundle b = new Bundle();
					// The URL travels under the key "updateName", so the receiving side must read
					// that key.
					b.putString("updateName", game_url);
					b.putString("updateCnName", "《" + game_name + "》");
					b.putInt("index", index);
					updateIntent.putExtras(b);
					updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startService(updateIntent);

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).create();
			dialog.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
}
