/*
 * Shows a declaration dialog from the dlg_draw_declare layout. When built with a count, amount,
 * account, name and phone, init replaces four text lines, the title and the button text with those
 * withdrawal details; otherwise the layout's own text stays. Clicking the button calls the
 * registered OnOkListener, if any, and then dismisses the dialog.
 */
package com.zalveren.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalveren.live.R;

/**
 * 兑换声明
 */

public class DrawDeclareDialog extends Dialog {

	private TextView txtKnow = null;
	private TextView txtNum1 = null;
	private TextView txtNum2 = null;
	private TextView txtNum3 = null;
	private TextView txtNum4 = null;
	private TextView txtTitle = null;

	/**
	 * Zero, as left by the one-argument constructor, keeps the layout's default text, because init
	 * fills in details only when num is non-zero and every string is non-null.
	 */
	private int num = 0;
	private String money = null;
	private String account = null;
	private String name = null;
	private String phone = null;

	private Context context;
	/**
	 * Set through setOnClickListener. It may stay null, in which case the button only dismisses
	 * the dialog.
	 */
	public OnOkListener listener = null;

	public DrawDeclareDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}
	
	public DrawDeclareDialog(Context context, int num, String money, String account, String name, String phone) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.num = num;
		this.money = money;
		this.account = account;
		this.name = name;
		this.phone = phone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_draw_declare);
		// init has to run after setContentView, since findViewById only finds views in the
		// inflated layout, and before txtKnow gets its listener.
		init();

		txtKnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
				DrawDeclareDialog.this.dismiss();
			}
		});
	}

	public void setOnClickListener(OnOkListener onListener) {
		this.listener = onListener;
	}

	private void init() {
		txtKnow = (TextView) findViewById(R.id.txt_know);
		txtNum1 = (TextView) findViewById(R.id.txt_1);
		txtNum2 = (TextView) findViewById(R.id.txt_2);
		txtNum3 = (TextView) findViewById(R.id.txt_3);
		txtNum4 = (TextView) findViewById(R.id.txt_4);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		
		// For example, num 3 with money "30" and all strings set gives a first line naming 3 items
		// and 30 yuan; num 0 or any null string skips every setText here.
		if (num != 0 && money != null && account != null && account != null && name != null && phone != null) {
			txtNum1.setText("提现娃娃:" + num + "个    金额：" + money + "元");
			txtNum2.setText("支付宝账号：" + account);
			txtNum3.setText("账号姓名:" + name);
			txtNum4.setText("电话号码：" + phone);
			txtKnow.setText("确认无误");
			txtTitle.setText("提现信息核对");
		}
	}

	public interface OnOkListener {
		void onClick();
	}
}
