/*
 * A form view that wraps the inflated feedback layout, with email and feedback fields whose labels
 * start with a red star. Pressing submit checks both fields. When both pass, it starts
 * SendFeedbackTask with the system id, email and text; otherwise it shows a warning dialog for the
 * first field that failed.
 */
package com.zendeza.thirdparty.software.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackItem extends RelativeLayout{
	private Context mContext;
	private LinearLayout mThisLayout;
	
	private TextView mTVEmail;
	private TextView mTVFeedback;
	private EditText mETEmail;
	private EditText mETFeedback;
	private Button mBtnSubmit;
	
	/**
	 * Read once, from a string resource, in the constructor.
	 */
	private String mSystemId;
	private boolean isCorrectEmail;
	private boolean isCorrectFeedback;

	public FeedbackItem(Context context) {
	    super(context);
	    mContext = context;
	    mSystemId = mContext.getResources().getString(R.string.SystemId);
		// Inflated without a parent, so full-size layout params are set explicitly before the view
		// is added.
		mThisLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.activity_feedback, null);
		setViewMapping();
		setSubmitButton();
		mThisLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mThisLayout);
	}
	
	private void setViewMapping() {
		mTVEmail = (TextView) mThisLayout.findViewById(R.id.textView_FeedbackFrom);
		mTVFeedback = (TextView) mThisLayout.findViewById(R.id.textView_Feedback);
		mETEmail = (EditText) mThisLayout.findViewById(R.id.editText_FeedbackFrom);
		mETFeedback = (EditText) mThisLayout.findViewById(R.id.editText_Feedback);
		mBtnSubmit = (Button) mThisLayout.findViewById(R.id.button_SubmitFeedback);
		
		String strStar = "* ";
		String strTitle = strStar + mContext.getResources().getString(R.string.Email);
		SpannableString ss = new SpannableString(strTitle);
		// Characters 0 to 2 cover the star and its space, which are red; the rest is bold. For
		// example, a five-letter title makes "* " plus 5 characters, so bold covers 2 to 7.
		ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(Typeface.BOLD), 2, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTVEmail.setText(ss);
		
		strTitle = strStar + mContext.getResources().getString(R.string.Feedback);
		SpannableString ss1 = new SpannableString(strTitle);
		ss1.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new StyleSpan(Typeface.BOLD), 2, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTVFeedback.setText(ss1);
	}
	
	private void setSubmitButton() {
		mBtnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both flags are reset on every click because the check methods can only set them
				// to true.
				isCorrectEmail = false;
				isCorrectFeedback = false;
				checkEmail();
				checkFeedback();
				// The email is checked first, so when both fields are wrong only the email warning
				// appears.
				if (isCorrectEmail && isCorrectFeedback) {
					SendFeedbackTask task = new SendFeedbackTask(mContext);
					// The task receives its parameters in this order: system id, email, feedback
					// text.
					task.execute(mSystemId, mETEmail.getText().toString(), mETFeedback.getText().toString());
				}
				else if (!isCorrectEmail){
					String warning = mContext.getResources().getString(R.string.WarningTitle);
					String warningEmail = mContext.getResources().getString(R.string.WarningEmail);
					new AlertDialog.Builder(mContext)
		         	.setTitle(warning) 
		         	.setMessage(warningEmail)
		         	.setPositiveButton("OK", null)
		         	.create()
		         	.show();
				}
				else if (!isCorrectFeedback) {
					String warning = mContext.getResources().getString(R.string.WarningTitle);
					String warningFeedback = mContext.getResources().getString(R.string.WarningFeedback);
					new AlertDialog.Builder(mContext)
		         	.setTitle(warning) 
		         	.setMessage(warningFeedback)
		         	.setPositiveButton("OK", null)
		         	.create()
		         	.show();
				}
			}
		});
	}
	
	private boolean checkEmail() {
		String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"; 
		CharSequence inputStr = mETEmail.getText(); 
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) isCorrectEmail = true;
		return isCorrectEmail;
	}
	
	private boolean checkFeedback() {
		// Any non-empty text passes, including text made only of spaces.
		if (!mETFeedback.getText().toString().equals("")) isCorrectFeedback = true;
		return isCorrectFeedback;
	}

	/**
	 * Returns a new view on each call.
	 */
	public static FeedbackItem getInstance(Context context) {
		return new FeedbackItem(context);
	}

}
