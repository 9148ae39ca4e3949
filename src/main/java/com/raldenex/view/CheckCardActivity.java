/*
 * Shows the details of a bank card passed in by the launching Intent and lets the user go on to
 * BindingCardActivity to change it. initView fills the four text views from the extras bank,
 * cardnum, name and pernum, and shows the title-bar change button. It also keeps old_card_id,
 * which the change button forwards unchanged. Nothing is fetched from the network, and a missing
 * extra leaves its view blank.
 */
package com.raldenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.raldenex.R;

public class CheckCardActivity extends BaseOffActivity{
	private ImageButton tb_back;
	private TextView tb_title;
	private View tb_change;
	

	private TextView ckcard_bank;
	private TextView ckcard_bankid;
	private TextView ckcard_name;
	private TextView ckcard_pernum;
	private String old_card_id;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_bankcard);
		initView();
	}


	private void initView() {
		tb_back=(ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title=(TextView) findViewById(R.id.titlebar_title_tv);
		tb_change=findViewById(R.id.titlebar_finish);
		ckcard_bank=(TextView) findViewById(R.id.ckcard_bank);
		ckcard_bankid=(TextView) findViewById(R.id.ckcard_bankid);
		ckcard_name=(TextView) findViewById(R.id.ckcard_name);
		ckcard_pernum=(TextView) findViewById(R.id.ckcard_pernum);
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText("查看银行卡");
		tb_change.setVisibility(View.VISIBLE);
		tb_change.setBackgroundResource(R.drawable.change);
		old_card_id = getIntent().getStringExtra("old_card_id");
		ckcard_bank.setText(getIntent().getStringExtra("bank"));
		ckcard_bankid.setText(getIntent().getStringExtra("cardnum"));
		ckcard_name.setText(getIntent().getStringExtra("name"));
		ckcard_pernum.setText(getIntent().getStringExtra("pernum"));
		addListenner();
	}


	private void addListenner() {
		tb_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tb_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen is not finished here and stays on the back stack, so returning from
				// the binding screen shows the details as first loaded, since they are only read
				// in onCreate.
				Intent intent=new Intent(CheckCardActivity.this, BindingCardActivity.class);
				intent.putExtra("old_card_id", old_card_id);
				startActivity(intent);
			}
		});
	}

}
