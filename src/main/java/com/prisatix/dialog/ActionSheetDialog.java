/*
 * Used as a chain: the constructor reads the screen width, builder inflates the sheet and makes
 * the Dialog, addSheetItem collects choices, and show turns them into rows and opens the dialog.
 * setCancelable and setCanceledOnTouchOutside need builder first, because dialog is null until
 * then. Items live only in sheetItemList until show builds their rows.
 */
package com.prisatix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.zzhuixingchezhu.cyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices sliding up from the bottom, with a cancel row under them. Tapping a choice
 * calls its listener with the choice's 1-based position and closes the sheet.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_cancel;
	private LinearLayout lLayout_content;
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
	private int width;

	@SuppressWarnings("deprecation")
	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The full display width, later set as the sheet view's minimum width so the sheet spans
		// the screen.
		width = wm.getDefaultDisplay().getWidth();
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		view.setMinimumWidth(width);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel row only closes the sheet; no item listener is called.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Left and bottom gravity with zero x and y offsets pins the window to the bottom-left
		// corner; together with the minimum width it covers the bottom edge.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	private void setSheetItems() {
		// Rows are rebuilt from the list on each show, so showing twice does not duplicate them.
		lLayout_content.removeAllViews();
		int size = sheetItemList.size();
		float density = context.getResources().getDisplayMetrics().density;
		// i runs from 1 so that index is the position handed to listeners, while get(i - 1) reads
		// the list from 0.
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);

			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density + 0.5f)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before the sheet closes; a null listener throws here and
					// the sheet stays open.
					sheetItem.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color,
				OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * Each constant carries the colour string that setSheetItems passes to Color.parseColor for
	 * the row text.
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
