package com.dalmeza.guanker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.BaseActivity;

/**
 * 添加成功: the last step of adding a camera.
 */
public class AddEquipments_3_Activity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_equipments3_actuvity);
		findView(R.id.add_equ_fh).setOnClickListener(this);
		findView(R.id.add_equ_jx).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_equ_fh:/* 返回 */
			finish();
			break;
		case R.id.add_equ_jx:/* 继续: back to the home screen, closing the wizard above it */
			Intent in = new Intent(this, EmphasisActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(in);
			finish();
			break;
		}
	}
}
