/*
 * An EditText subclass with no behaviour of its own; its three constructors pass their arguments
 * straight to EditText.
 */
package com.nordevik.views.zdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HYGameEditText extends EditText {

	public HYGameEditText(Context context) {
		super(context);
	}

	public HYGameEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HYGameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
