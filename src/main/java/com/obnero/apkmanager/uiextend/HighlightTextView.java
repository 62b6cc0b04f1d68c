/*
 * Sets text with every case-insensitive match of a keyword drawn in the blue_text color.
 */
package com.obnero.apkmanager.uiextend;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obnero.apkmanager.R;

import java.util.Locale;

/**
 * A TextView that marks each occurrence of a keyword in its text, ignoring case.
 */
public class HighlightTextView extends TextView {

	public HighlightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHighlightText(String text, String keyword) {
		// An empty key would match at every index without advancing, so null or empty shows the
		// plain text instead.
		if (keyword == null || keyword.length() == 0) {
			setText(text);
			return;
		}
		SpannableString spannable = new SpannableString(text);
		// Locale.ROOT makes the lowering independent of the device language.
		String lowerText = text.toLowerCase(Locale.ROOT);
		String lowerKey = keyword.toLowerCase(Locale.ROOT);
		int color = getResources().getColor(R.color.blue_text);
		// Each search resumes after the last match, so matches never overlap. Example: in "aaa"
		// the key "aa" is marked once, at 0..2.
		for (int start = lowerText.indexOf(lowerKey); start >= 0;
				start = lowerText.indexOf(lowerKey, start + lowerKey.length())) {
			// Each match gets its own span object, since setting one span object again only moves
			// it.
			spannable.setSpan(new ForegroundColorSpan(color), start, start + lowerKey.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
	}
}
