/*
 * Shows a customer-service contact screen with four rows, each holding a title and a content text
 * view, all found through resource ids looked up by name at runtime. onCreate fills the rows with
 * fixed labels and values and registers the activity as the click listener. Tapping a row copies
 * that row's trimmed content text to the clipboard and shows a short toast. Tapping the back view
 * closes the activity.
 */
package com.pelvevo.sdk.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ShowServiceActivity extends Activity implements
		View.OnClickListener {


	public static final int IS_SDK = 0;

	/**
	 * The clipboard manager is fetched here, before any listener is set, because copyToClip uses
	 * it on every row click.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		setContentView(getIdentifier("net1798_user_service", "layout"));

		// All four rows reuse the same child ids for title and content, so each lookup is scoped
		// to its own row with row.findViewById.
		qq_number = findViewById(getResources().getIdentifier(
				"net1798_service_qq_number", "id", getPackageName()));
		qqq_number = findViewById(getResources().getIdentifier(
				"net1798_service_qqq_number", "id", getPackageName()));
		phone_number = findViewById(getResources().getIdentifier(
				"net1798_service_phone_number", "id", getPackageName()));
		wx_ = findViewById(getResources().getIdentifier(
				"net1798_service_wx_", "id", getPackageName()));

		// The back control is kept as an id rather than a view because onClick matches it through
		// v.getId().
		net1798_service_back = getResources().getIdentifier(
				"net1798_service_back", "id", getPackageName());

		item_title = getResources().getIdentifier("net1798_show_item_title",
				"id", getPackageName());
		item_cont = getResources().getIdentifier("net1798_show_item_cont",
				"id", getPackageName());

		((TextView) qq_number.findViewById(item_title)).setText("客服QQ");
		((TextView) qqq_number.findViewById(item_title)).setText("玩家QQ群");
		((TextView) phone_number.findViewById(item_title)).setText("客服电话");
		((TextView) wx_.findViewById(item_title)).setText("微信服务号");

		((TextView) qq_number.findViewById(item_cont)).setText("4000000001");
		((TextView) qqq_number.findViewById(item_cont)).setText("100000001");
		((TextView) phone_number.findViewById(item_cont)).setText("4000000002");
		((TextView) wx_.findViewById(item_cont)).setText("example_service");

		// One listener serves all five views, and onClick tells them apart.
		findViewById(net1798_service_back).setOnClickListener(this);
		qq_number.setOnClickListener(this);
		qqq_number.setOnClickListener(this);
		phone_number.setOnClickListener(this);
		wx_.setOnClickListener(this);
	}

	/**
	 * getIdentifier returns 0 when no resource in this package has that name and type.
	 */
	private int getIdentifier(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * The two checks are separate ifs, but the back view is not one of the rows, so a single click
	 * hits only one branch. For example, tapping the first row copies "4000000001".
	 */
	public void onClick(View v) {
		if (v.getId() == net1798_service_back) {
			finish();
		}

		if (v == qq_number || v == qqq_number || v == phone_number || v == wx_) {
			copyToClip(((TextView) v.findViewById(item_cont)).getText()
					.toString().trim());
			Toast.makeText(getBaseContext(), "已复制", Toast.LENGTH_SHORT).show();
		}

	}
	private ClipboardManager clipboardManager;
	/**
	 * Sets the primary clip to plain text with the label "text".
	 */
	private void copyToClip(String copyTo) {
		clipboardManager.setPrimaryClip(ClipData.newPlainText("text", copyTo));
	}

	/**
	 * Row containers; each one holds a title child and a content child.
	 */
	private View qq_number, qqq_number, phone_number, wx_;
	private int net1798_service_back;
	private int item_title;
	private int item_cont;
}
