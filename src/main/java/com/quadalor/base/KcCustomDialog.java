/*
 * Builds a dialog with the Dialog style whose whole content is a custom layout holding a title, a
 * message and two buttons. The constructor looks these views up once, and every setter afterwards
 * writes straight into them. A click on either button only runs the listener passed in, because
 * nothing in this class dismisses the dialog. Naming the negative button also makes it visible,
 * while the positive setters leave its visibility as the layout sets it.
 */
package com.quadalor.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yuntongdianhua.R;

/**
 * 自定义对话框
 */
public class KcCustomDialog extends Dialog {

	/**
	 * Kept so the drawable variants of setMessage can reach resources.
	 */
	private Context context = null;
	private TextView dialog_title_tv, dialog_text_tv;
	private Button dialog_positive_btn, dialog_negative_btn;

	public KcCustomDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
		// Inflated with a null parent, so layout_* attributes on the layout's root view are not
		// applied.
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.kc_custom_dialog, null);
		dialog_title_tv = (TextView) view.findViewById(R.id.dialog_title_tv);
		dialog_text_tv = (TextView) view.findViewById(R.id.dialog_text_tv);
		dialog_positive_btn = (Button) view
				.findViewById(R.id.dialog_positive_btn);
		dialog_negative_btn = (Button) view
				.findViewById(R.id.dialog_negative_btn);
		setContentView(view);
	}

	public void setMessage(int resId) {
		dialog_text_tv.setText(resId);
	}

	public void setMessage(int resId, int drawableId) {
		dialog_text_tv.setText(resId);
		// The drawable is placed above the text. setCompoundDrawables draws with the drawable's
		// current bounds, so they are first set to its minimum size, or the icon would not show.
		Drawable drawable = context.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		dialog_text_tv.setCompoundDrawables(null, drawable, null, null);
	}

	public void setMessage(CharSequence text) {
		dialog_text_tv.setText(text);
	}

	public void setMessage(CharSequence text, int drawableId) {
		dialog_text_tv.setText(text);
		// Same as the resource-id variant: the bounds come from the minimum size so the icon above
		// the text is drawn.
		Drawable drawable = context.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		dialog_text_tv.setCompoundDrawables(null, drawable, null, null);
	}

	public void setNegativeButtonListener(View.OnClickListener listener) {
		dialog_negative_btn.setOnClickListener(listener);
	}

	public void setNegativeButtonName(int resId) {
		dialog_negative_btn.setText(resId);
		// Visibility is forced here because the negative button may start hidden in the layout.
		dialog_negative_btn.setVisibility(View.VISIBLE);
	}

	public void setNegativeButtonName(CharSequence text) {
		dialog_negative_btn.setText(text);
		dialog_negative_btn.setVisibility(View.VISIBLE);
	}

	public void setPositiveButtonListener(View.OnClickListener listener) {
		dialog_positive_btn.setOnClickListener(listener);
	}

	public void setPositiveButtonName(int resId) {
		dialog_positive_btn.setText(resId);
	}

	public void setPositiveButtonName(CharSequence text) {
		dialog_positive_btn.setText(text);
	}

	/**
	 * Overridden so the title appears in the layout's own title view instead of the window title.
	 */
	@Override
	public void setTitle(int resId) {
		dialog_title_tv.setText(resId);
	}

	@Override
	public void setTitle(CharSequence text) {
		dialog_title_tv.setText(text);
	}
}
