/*
 * Builds a custom-styled dialog with up to two buttons, whose style, layout, view ids and button
 * backgrounds are all found by name at run time through getIdentifier in the app's own package.
 * Callers chain Builder setters to store text, an optional custom view and DialogInterface click
 * listeners, then call create, which inflates the layout, fills or hides each button and the body,
 * and returns the dialog without showing it.
 */
package com.nordevik.views.zdy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HYGameDialog extends Dialog {

	public HYGameDialog(Context context) {
		super(context);
	}

	public HYGameDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters only store plain values and nothing is inflated until create, so they may be called
	 * in any order, and a later call to the same setter replaces the earlier value.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The resource-id overloads resolve the text at once through the stored context, so the
		 * string is fixed when the setter is called, not at create.
		 */
		public Builder setMessage(int message) {
			this.message = context.getText(message).toString();
			return this;
		}
		public Builder setTitle(int title) {
			this.title = context.getText(title).toString();
			return this;
		}
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = context.getText(positiveButtonText).toString();
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText).toString();
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A button whose text is null is set GONE and the other button takes a different
		 * background, e.g. with only a negative text the positive view is hidden and the negative
		 * view gets nordevik_bg_dialog_no; with both texts null both buttons are hidden. A button
		 * with text but no listener gets no click handler here. When message is set it fills the
		 * message view and contentView is ignored; only without a message does contentView replace
		 * everything inside the content container.
		 */
		public HYGameDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// getIdentifier yields 0 when the app package has no style with this name, and Dialog
			// then falls back to its default theme.
			final HYGameDialog dialog = new HYGameDialog(context, context.getResources().getIdentifier("HYGame_ZDY_Dialog", "style", context.getPackageName()));
			View layout = inflater.inflate(context.getResources().getIdentifier("nordevik_dialog", "layout", context.getPackageName()), null);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_title", "id", context.getPackageName()))).setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_positive_tv", "id", context.getPackageName()))).setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_positive_tv", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The listener gets the dialog itself and BUTTON_POSITIVE; this
							// handler never dismisses, so closing the dialog is up to the
							// listener.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// With no positive text, the negative view is left alone and takes the
				// nordevik_bg_dialog_no background in place of its layout default.
				layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_positive_tv", "id", context.getPackageName())).setVisibility(View.GONE);
				layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_negative_tv", "id", context.getPackageName())).setBackgroundResource(context.getResources().getIdentifier("nordevik_bg_dialog_no", "drawable", context.getPackageName()));
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_negative_tv", "id", context.getPackageName()))).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_negative_tv", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Same contract as the positive button, reporting BUTTON_NEGATIVE; the
							// dialog stays open unless the listener closes it.
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_negative_tv", "id", context.getPackageName())).setVisibility(View.GONE);
				layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_positive_tv", "id", context.getPackageName())).setBackgroundResource(context.getResources().getIdentifier("nordevik_bg_dialog_yes", "drawable", context.getPackageName()));
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_message", "id", context.getPackageName()))).setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_content", "id", context.getPackageName()))).removeAllViews();
				((LinearLayout) layout.findViewById(context.getResources().getIdentifier("nordevik_dialog_content", "id", context.getPackageName()))).addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
