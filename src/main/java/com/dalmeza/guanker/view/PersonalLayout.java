/*
 * Fragment that shows MyApplication.yName in two text views and wires six row ids to one click
 * listener. Each row either opens another activity or, for log out, calls AccountManager's logout,
 * opens MainActivity and finishes the host activity.
 */
package com.dalmeza.guanker.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.activity.AttentionActivity;
import com.dalmeza.guanker.activity.ChangePasswordActivity;
import com.dalmeza.guanker.activity.PersonalSetActivity;
import com.dalmeza.guanker.activity.SystemActivity;
import com.dalmeza.guanker.handler.AccountManager;

/**
 * "Me" page: the signed-in name and the rows for follows, nickname, e-mail, password, system
 * settings and log out.
 */
public class PersonalLayout extends Fragment {

	public PersonalLayout() {

	}

	/**
	 * A single listener for all six rows, which dispatches on the clicked view's id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.per_guanzhu:
				startActivity(new Intent(getActivity(), AttentionActivity.class));
				break;
			case R.id.personal_nc:
				// Passes the row title and the current nickname as the value to edit.
				PersonalSetActivity.gotoPersonalSetActivity(getActivity(), getString(R.string.nc), MyApplication.yName);
				break;
			case R.id.personal_mail:
				// The e-mail row passes an empty current value.
				PersonalSetActivity.gotoPersonalSetActivity(getActivity(), getString(R.string.e_mail), "");
				break;
			case R.id.personal_xgmm:
				startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
				break;
			case R.id.personal_xt:
				startActivity(new Intent(getActivity(), SystemActivity.class));
				break;
			case R.id.personal_tcdl:// 退出登录
				// Runs before the start screen opens; finishing the host then removes it from the
				// back stack, so Back does not return to it.
				AccountManager.getInstance().logout();
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, as in the other pages.
		View view = inflater.inflate(R.layout.personal_layout, null);
		((TextView) view.findViewById(R.id.personal_name)).setText(MyApplication.yName);
		((TextView) view.findViewById(R.id.personal_nc_name)).setText(MyApplication.yName);
		// Every id here must exist in personal_layout, or findViewById returns null and the setup
		// throws.
		int[] rows = { R.id.per_guanzhu, R.id.personal_nc, R.id.personal_mail, R.id.personal_xgmm, R.id.personal_xt, R.id.personal_tcdl };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(click);
		}
		return view;
	}
}
