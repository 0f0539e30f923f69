/*
 * Abstract two-button prompt dialog that builds its whole layout in code when created: a content
 * area, a divider line and an optional row with a left and right button. Subclasses supply the
 * texts through intiDialogInfo and receive clicks through leftButtonClick and rightButtonClick.
 * When no content text is given, they supply a custom content view through initDialogContent.
 * Flags such as isSigle and isSureDialog are read inside onCreate, so they must be set before the
 * dialog is first shown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.live.R;
import happy.util.PixValue;

/**
 * 通用提示语对话框
 *
 */
public abstract class CommonDialog extends Dialog implements View.OnClickListener {

	/**
	 * 左侧按钮事件tag
	 */
	public final static int LEFT_BUTTON_TAG = 3837;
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
	 * 左侧按钮
	 */
	protected Button leftButton;
	/**
	 * 右侧按钮
	 */
	protected Button rightButton;
	/**
	 * Set from intiDialogInfo during onCreate; null until then.
	 */
	protected DialogInfo info;
	/**
	 * 是否为纯提示框
	 */
	public boolean isSureDialog = false;
	/**
	 * 是否为一个按钮
	 */
	public boolean isSigle = false;

	/**
	 * 创建一个提示框
	 */
	public CommonDialog(Context context, int theme) {
		// Takes the theme as given and leaves cancelability at the Dialog default.
		super(context, theme);
	}

	/**
	 * 创建一个提示框
	 *
	 * @param context
	 *            上下文
	 */
	public CommonDialog(Context context) {
		this(context, R.style.Dialog_Tip);
		this.setCancelable(true);
	}

	/**
	 * 创建一个提示框
	 *
	 * @param context
	 *            上下文
	 */
	public CommonDialog(Context context, boolean isSigle) {
		this(context, R.style.Dialog_Tip);
		this.setCancelable(true);
		// Must be set here, before onCreate, because addBottmLayout reads it when building the
		// button row.
		this.isSigle = isSigle;
	}

	/**
	 * Subclasses may override this to drop the button row. It is called twice in onCreate, so it
	 * should return the same value both times, and returning false leaves both buttons null.
	 */
	public boolean isNeedShowBottom() {
		return true;
	}

	/**
	 * 显示左右侧按钮
	 */
	public View addBottmLayout() {
		LinearLayout bottomLayout = new LinearLayout(getContext());

		bottomLayout.setGravity(Gravity.CENTER);

		android.widget.LinearLayout.LayoutParams btnParams1 = new android.widget.LinearLayout.LayoutParams(
				PixValue.dip.valueOf(88), PixValue.dip.valueOf(32));
		btnParams1.rightMargin = PixValue.dip.valueOf(9);
		android.widget.LinearLayout.LayoutParams btnParams2 = new android.widget.LinearLayout.LayoutParams(
				PixValue.dip.valueOf(88), PixValue.dip.valueOf(32));
		// Together with the left button's right margin of 9, this start margin leaves a gap of 9 +
		// 42 = 51 units between the two buttons.
		btnParams2.setMarginStart(PixValue.dip.valueOf(42));

		leftButton = new Button(getContext());
		leftButton.setTextSize(14);
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setBackgroundResource(R.drawable.dialog_txt_bg_shape);
		leftButton.setTextColor(Color.parseColor("#6d6d6d"));
		leftButton.setPadding(0, PixValue.dip.valueOf(3), 0,
				PixValue.dip.valueOf(3));

		rightButton = new Button(getContext());
		rightButton.setTextSize(14);
		rightButton.setTextColor(Color.parseColor("#ffffff"));
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setBackgroundResource(R.drawable.dialog_submit_bg_shape);
		rightButton.setPadding(0, PixValue.dip.valueOf(3), 0,
				PixValue.dip.valueOf(3));

		bottomLayout.addView(leftButton, btnParams1);

		// Both buttons are always created, but in single-button mode the right one is never added
		// to the row, so onCreate can still set its text and listener without a null check.
		if (!isSigle) {
			bottomLayout.addView(rightButton, btnParams2);
		}
		return bottomLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout = new LinearLayout(getContext());
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setBackgroundResource(R.drawable.dialog_bg_shape);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.setPadding(PixValue.dip.valueOf(25),
				PixValue.dip.valueOf(25), PixValue.dip.valueOf(25), 0);

		ImageView sepView = new ImageView(getContext());
		android.widget.LinearLayout.LayoutParams serParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, PixValue.dip.valueOf(1));
		serParams.bottomMargin = PixValue.dip.valueOf(12);
		serParams.topMargin = PixValue.dip.valueOf(18);
		serParams.setMarginStart(PixValue.dip.valueOf(16));
		serParams.setMarginEnd(PixValue.dip.valueOf(16));
		sepView.setLayoutParams(serParams);
		sepView.setBackgroundColor(Color.parseColor("#e3e3e3"));

		android.widget.LinearLayout.LayoutParams bottomParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.setMargins(0, 0, 0, PixValue.dip.valueOf(15));

		mainLayout.addView(contentLayout);
		mainLayout.addView(sepView);

		if (isNeedShowBottom()) {
			LinearLayout bottomLayout = (LinearLayout) addBottmLayout();
			mainLayout.addView(bottomLayout, bottomParams);
		}

		// The dialog content is 250 units wide and as tall as its children.
		setContentView(mainLayout, new LayoutParams(
				PixValue.dip.valueOf(250), LayoutParams.WRAP_CONTENT));

		// Called only after the views exist. The returned object must be non-null because its
		// fields are read just below.
		info = intiDialogInfo();

		if (isNeedShowBottom()) {
			// Only the left button is null-checked; rightButton is dereferenced directly, relying
			// on addBottmLayout having created it.
			if (leftButton != null) {
				leftButton.setOnClickListener(this);
				leftButton.setTag(LEFT_BUTTON_TAG);
				// Empty or null texts fall back to the defaults 取消 for the left button and 确定 for
				// the right.
				if (TextUtils.isEmpty(info.leftButtonText)) {
					leftButton.setText("取消");
				} else {
					leftButton.setText(info.leftButtonText);
				}
			}
			rightButton.setOnClickListener(this);
			rightButton.setTag(RIGHT_BUTTON_TAG);
			if (TextUtils.isEmpty(info.rightButtonText)) {
				rightButton.setText("确定");
			} else {
				rightButton.setText(info.rightButtonText);
			}
		}
		// With no content text, the subclass's view fills the content area. Otherwise a 16-size
		// grey TextView shows the text, left-aligned when isSureDialog is true and centred
		// otherwise.
		if (TextUtils.isEmpty(info.dialogContentText)) {
			View view = initDialogContent();
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			contentLayout.addView(view);
		} else {
			TextView contentView = new TextView(getContext());
			contentView.setTextColor(Color.parseColor("#6d6d6d"));
			contentView.setText(info.dialogContentText);
			contentView.setTextSize(16);
			contentView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
		// Dispatches by the Integer tag set in onCreate; views without a tag, or with another tag,
		// are ignored.
		if (v.getTag() != null) {
			int tag = (Integer) v.getTag();
			switch (tag) {
			case LEFT_BUTTON_TAG:
				leftButtonClick(this);
				break;
			case RIGHT_BUTTON_TAG:
				rightButtonClick(this);
				break;
			}
		}
	}

	/**
	 * 左按钮点击事件
	 *
	 * @param dialog  当前Dialog
	 */
	public abstract void leftButtonClick(CommonDialog dialog);

	/**
	 * 右按钮点击事件
	 *
	 * @param dialog  当前Dialog
	 */
	public abstract void rightButtonClick(CommonDialog dialog);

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
		 * 左侧按钮文字
		 */
		public String leftButtonText;
		/**
		 * 右侧按钮文字
		 */
		public String rightButtonText;
		/**
		 * 对话框内容
		 */
		public String dialogContentText;
	}

}
