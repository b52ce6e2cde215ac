// Stand-in for ShareSDK's OnekeyShare: a plain share sheet showing the title, text and link.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;
	private final ArrayList<Bitmap> logos = new ArrayList<Bitmap>();
	private final ArrayList<String> labels = new ArrayList<String>();
	private final ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
	private Dialog dialog;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// The plain sheet shows only title, text and link; these are accepted and not shown.
	public void setTitleUrl(String titleUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void disableSSOWhenAuthorize() {
		// the stand-in has no SSO
	}

	/** Adds a button to the sheet; the stand-in's buttons are always enabled. */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener ocListener) {
		logos.add(enableLogo);
		labels.add(label);
		listeners.add(ocListener);
	}

	public void show(Context context) {
		LinearLayout buttons = new LinearLayout(context);
		for (int i = 0; i < labels.size(); i++) {
			Button b = new Button(context);
			b.setText(labels.get(i));
			b.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), logos.get(i)), null, null);
			b.setOnClickListener(listeners.get(i));
			buttons.addView(b);
		}
		dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(text + "\n" + url)
				.setView(buttons)
				.show();
	}

	public void fin() {
		dialog.dismiss();
	}
}
