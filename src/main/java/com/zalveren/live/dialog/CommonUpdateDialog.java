/*
 * Abstract update-notice dialog built in code when created: a fixed title, a content area and an
 * optional row holding one wide update button. Subclasses provide the message through
 * intiDialogInfo and handle the button through rightButtonClick. When that message is empty, they
 * provide a custom view through initDialogContent instead. Unlike the two-button prompt, the title
 * and button texts are fixed here rather than taken from DialogInfo. isSureDialog is read inside
 * onCreate, so it must be set before the dialog is shown.
 */
package com.zalveren.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.live.R;
import happy.util.PixValue;

/**
 * 通用更新Dialog对话框
 *
 */
public abstract class CommonUpdateDialog extends Dialog implements View.OnClickListener {

	/**
	 * 右侧按钮事件tag
	 */
	public final static int RIGHT_BUTTON_TAG = 3277;
	/**
	 * 总体布局
	 */
	protected LinearLayout mainLayout;
	/**
	 * 内容布局
	 */
	protected LinearLayout contentLayout;
	/**
	 * 右侧按钮
	 */
	protected Button rightButton;
	protected DialogInfo info;
	/**
	 * Defaults to true, so content text is left-aligned and vertically centred unless a subclass
	 * clears it before onCreate.
	 */
	public boolean isSureDialog = true;
	private TextView titleView;

	/**
	 * 创建一个提示框
	 */
	public CommonUpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建一个提示框
	 * 
	 * @param context
	 *            上下文
	 */
	public CommonUpdateDialog(Context context) {
		this(context, R.style.Dialog_Tip);
		// Not cancelable by default, so the back key and outside taps do not dismiss it.
		this.setCancelable(false);
	}

	/**
	 * 创建一个提示框
	 * 
	 * @param context
	 *            上下文
	 */
	public CommonUpdateDialog(Context context, boolean cancleabel) {
		this(context, R.style.Dialog_Tip);
		this.setCancelable(cancleabel);
	}

	/**
	 * Returning false skips the button row, leaving rightButton null. onCreate checks this method
	 * again before using the button, so the two calls must agree.
	 */
	public boolean isNeedShowBottom() {
		return true;
	}

	/**
	 * 显示右侧按钮
	 */
	public View addBottmLayout() {
		LinearLayout bottomLayout = new LinearLayout(getContext());
		android.widget.LinearLayout.LayoutParams btnParams1 = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These 18-unit side margins add to the row's own 18-unit margins from onCreate, insetting
		// the button 18 + 18 = 36 units from each side of the main layout.
		btnParams1.rightMargin = PixValue.dip.valueOf(18);
		btnParams1.leftMargin = PixValue.dip.valueOf(18);
		rightButton = new Button(getContext());
		rightButton.setTextSize(20);
		rightButton.setTextColor(Color.parseColor("#222222"));
		rightButton.setBackgroundResource(R.drawable.update_dialog_shape);
		rightButton.setPadding(0, PixValue.dip.valueOf(3), 0, PixValue.dip.valueOf(3));

		bottomLayout.addView(rightButton, btnParams1);
		return bottomLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout = new LinearLayout(getContext());
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setBackgroundResource(R.drawable.dialog_bg_shape);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(getContext());
		titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, PixValue.dip.valueOf(32)));
		titleView.setTextColor(Color.parseColor("#111111"));
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(19);
		titleView.setPadding(0, PixValue.dip.valueOf(10), 0, 0);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Padding is on left, top and right only. Spacing below comes from the button row's
		// 12-unit top margin, or is absent when there is no row.
		contentLayout.setPadding(PixValue.dip.valueOf(18), PixValue.dip.valueOf(18), PixValue.dip.valueOf(18), 0);

		android.widget.LinearLayout.LayoutParams bottomParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.setMargins(PixValue.dip.valueOf(18), PixValue.dip.valueOf(12), PixValue.dip.valueOf(18),
				PixValue.dip.valueOf(20));

		mainLayout.addView(titleView);
		mainLayout.addView(contentLayout);

		if (isNeedShowBottom()) {
			LinearLayout bottomLayout = (LinearLayout) addBottmLayout();
			mainLayout.addView(bottomLayout, bottomParams);
		}

		// Content width is fixed at 285 units, wider than the two-button prompt.
		setContentView(mainLayout, new LayoutParams(PixValue.dip.valueOf(285), LayoutParams.WRAP_CONTENT));

		// Must return non-null, because dialogContentText is read below.
		info = intiDialogInfo();
		titleView.setText("发现新版本");

		if (isNeedShowBottom()) {
			rightButton.setOnClickListener(this);
			rightButton.setTag(RIGHT_BUTTON_TAG);
			// The button label is fixed and ignores DialogInfo.
			rightButton.setText("更新");
		}
		// An empty or null message hands the content area to the subclass view. Otherwise a dark
		// TextView shows the message at the default text size.
		if (TextUtils.isEmpty(info.dialogContentText)) {
			View view = initDialogContent();
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			contentLayout.addView(view);
		} else {
			TextView contentView = new TextView(getContext());
			contentView.setTextColor(Color.parseColor("#222222"));
			contentView.setText(info.dialogContentText);
			contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (isSureDialog) {
				contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				contentView.setGravity(Gravity.CENTER);
			}
			contentLayout.addView(contentView);

		}
	}

	@Override
	public void onClick(View v) {
		// Only RIGHT_BUTTON_TAG is handled; other or missing tags do nothing.
		if (v.getTag() != null) {
			int tag = (Integer) v.getTag();
			switch (tag) {
			case RIGHT_BUTTON_TAG:
				rightButtonClick(this);
				break;
			}
		}
	}

	/**
	 * 右按钮点击事件
	 *
	 * @param dialog
	 *            当前Dialog
	 */
	public abstract void rightButtonClick(CommonUpdateDialog dialog);

	/**
	 * 当对话框内容文字为空时，由子类提供内容View
	 */
	public abstract View initDialogContent();

	/**
	 * 初始化一个对话框提示语
	 */
	public abstract DialogInfo intiDialogInfo();

	/**
	 * 通用对话框参数
	 * 
	 */
	public class DialogInfo {

		/**
		 * 对话框内容
		 */
		public String dialogContentText;
	}

}
