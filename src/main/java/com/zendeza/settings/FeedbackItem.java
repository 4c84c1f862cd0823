/*
 * Inflates the feedback form, marks its e-mail and feedback labels as required, and on submit
 * validates both inputs before starting SendFeedbackTask with the system id, e-mail and feedback
 * text. Each click resets both validity flags, then checkEmail and checkFeedback set them. When a
 * check fails, a warning dialog names the first failing input, checking e-mail before feedback.
 */
package com.zendeza.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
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

import com.zendeza.data.ACTiGlobalResource;
import com.actiuipackage.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackItem extends RelativeLayout 
{
	/**
	 * Only the check methods set these to true, so each click resets them to false first.
	 */
	private boolean isCorrectEmail, isCorrectFeedback;
	Context mContext;
	LinearLayout mThisLayout;	
	public String strSystemId;
	public EditText mETEmail, mETFeedback;
	public TextView mTVEmail, mTVFeedback;
	public Button mBtnSubmit;
	
	public FeedbackItem(Context context)
	{
		super(context);
		mContext = context;
	
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Inflated without a parent, so layout params are set explicitly before addView.
		mThisLayout = (LinearLayout) mInflater.inflate(R.layout.activity_feedback, null);
		// Read once at construction and sent with every submission from this view.
		strSystemId = ACTiGlobalResource.SystemId;
		
		setViewMapping();
		setSubmitButton();
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mThisLayout.setLayoutParams(param);
		addView(mThisLayout);
	}

	//Set input text boxes and button
	private void setViewMapping(){
		
		mTVEmail = (TextView) mThisLayout.findViewById(R.id.textView_FeedbackFrom);
		mTVFeedback = (TextView) mThisLayout.findViewById(R.id.textView_Feedback);
		mETEmail = (EditText)mThisLayout.findViewById(R.id.editText_FeedbackFrom);
		mETFeedback = (EditText)mThisLayout.findViewById(R.id.editText_Feedback);
		mBtnSubmit = (Button)mThisLayout.findViewById(R.id.button_SubmitFeedback);
		
		String strStar = "* ";
		String strTitle = strStar + mContext.getResources().getString(R.string.Email);
		SpannableString ss = new SpannableString(strTitle);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED); 
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
		// With "* " of length 2, the star in [0, 2) is red and the label text from 2 to the end is
		// bold.
		ss.setSpan(fcs, 0, strStar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(bss, strStar.length(),strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTVEmail.setText(ss);

		strTitle = strStar + mContext.getResources().getString(R.string.Feedback);
		ss = new SpannableString(strTitle);
		fcs = new ForegroundColorSpan(Color.RED); 
		bss = new StyleSpan(android.graphics.Typeface.BOLD);
		ss.setSpan(fcs, 0, strStar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(bss, strStar.length(),strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTVFeedback.setText(ss);
	}
	
	//Validate input and send the feedback on submit
	private void setSubmitButton(){
		mBtnSubmit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				isCorrectEmail = false;
				isCorrectFeedback = false;
				checkEmail();
				checkFeedback();
				// The task is started only when both checks pass.
				if(isCorrectEmail&&isCorrectFeedback){
		        	SendFeedbackTask mSendTask = new SendFeedbackTask(mContext);
		        	mSendTask.execute(strSystemId, mETEmail.getText().toString(), mETFeedback.getText().toString());
				}
				else if(!isCorrectEmail){
					String warning = mContext.getResources().getString(R.string.WarningTitle);
					String warningEmail = mContext.getResources().getString(R.string.WarningEmail);
					new AlertDialog.Builder(mContext)
					.setTitle(warning)
					.setMessage(warningEmail)
					.setPositiveButton("OK", null)
					.create()
					.show();									
				}
				else if (!isCorrectFeedback){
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
	
	//Validate the e-mail address
	private boolean checkEmail(){
		String expression =  "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"; 
		CharSequence inputStr = mETEmail.getText();
				Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(inputStr);
				if(matcher.matches())
				isCorrectEmail = true;
				return isCorrectEmail;
	}
	
	//Feedback must not be empty
	private boolean checkFeedback(){
		// Any non-empty text passes, including text of only spaces.
		if(!mETFeedback.getText().toString().equals(""))
		isCorrectFeedback = true;
		return isCorrectFeedback;
	}
	
    /**
     * Creates a fresh view each call, same as the constructor.
     */
    public static FeedbackItem getInstance(Context context)
    {
        return new FeedbackItem(context);
    }
}
