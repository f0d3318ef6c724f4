/*
 * Inflates a layout with a single TextView and shows a reading passage in it, after turning HTML
 * input into plain text.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovel.enny.R;

public class QuestionContentReadingView extends LinearLayout {

	private TextView mReadingTextView;

	public QuestionContentReadingView(Context context) {
		this(context, null);
	}

	public QuestionContentReadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.enny_question_content_reading, this, true);

		mReadingTextView = (TextView) findViewById(R.id.question_content_reading_textview);
	}

	public void setReadingContent(String content) {
		// Null or empty content hides the view; a later call with text shows it again.
		if (!TextUtils.isEmpty(content)) {
			// fromHtml parses the markup and toString drops the styling spans, so only plain text
			// is shown; for example "<b>Hi</b> &amp; bye" appears as "Hi & bye".
			mReadingTextView.setText(Html.fromHtml(content).toString());
			mReadingTextView.setVisibility(View.VISIBLE);
		} else {
			mReadingTextView.setVisibility(View.GONE);
		}
	}
}
