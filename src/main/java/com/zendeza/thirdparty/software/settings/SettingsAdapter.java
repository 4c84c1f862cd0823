/*
 * Builds the rows of the settings screen's expandable list from a group-title array and a parallel
 * two-dimensional array of child labels, and wires specific rows to actions. Group 0 row 0 opens a
 * language-picker dialog, group 1 row 0 gets a check-update button, group 2 row 0 slides in a
 * feedback view and group 2 row 1 opens a web page. The language dialog (showDialog) and
 * btnClickListener share state: showDialog fills languageOptions, mLanguageSelectedIndex and
 * mAlertDialog, which the confirm and cancel cases then read. So the dialog must have been shown
 * before those buttons fire.
 */
package com.zendeza.thirdparty.software.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.thirdparty.software.activity.FrontPage;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;
import com.zendeza.util.VersionCheckHelper;

public class SettingsAdapter extends BaseExpandableListAdapter
{
	/**
	 * Caches a child row's views in the row's tag so a recycled row skips findViewById.
	 */
	private class ChildViewHolder
	{
        /**
         * Stays null until the row is used for the update entry; after that the recycled row keeps
         * it and other entries only hide it.
         */
        public Button	button;
		public TextView		textView;
		public LinearLayout	linearLayout;
    }
	
	private String			mGroupItem[];
	private String			mChildItem[][];
	private Context			mContext;
	private LayoutInflater	mLayoutInflater;
	private AlertDialog		mAlertDialog;
	/**
	 * Index into languageOptions that is checked in the dialog; it is loaded from preferences and
	 * changed by list clicks.
	 */
	private int				mLanguageSelectedIndex;
	private String[]		languageOptions;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo mNetworkInfo;
	
	/**
	 * The child array needs at least one row per group title, since getChildrenCount indexes it by
	 * group position.
	 */
	public SettingsAdapter(Context context, String[] groupItem, String[][] childItem)
	{	
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mGroupItem = groupItem;
		mChildItem = childItem;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{	
		ChildViewHolder viewHolder = null;
		
		if (convertView == null)
		{
			viewHolder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.listview_settings_child, parent, false);
			viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout);
			viewHolder.textView = (TextView)convertView.findViewById(R.id.textView1);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ChildViewHolder)convertView.getTag();
		}
		
		// Labels are taken straight from the child array, so the row's label matches
		// mChildItem[group][child] whether the row is new or recycled.
		viewHolder.textView.setText(mChildItem[groupPosition][childPosition]);
		
		// change Language
		if (groupPosition == 0 && childPosition == 0)
		{
			if (viewHolder.button != null)
			{
				viewHolder.button.setVisibility(View.GONE);
			}
		
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDialog();
				}
			});
		}
		else if (groupPosition == 1 && childPosition == 0)
		{
			// The button is added to the row only once; the holder then keeps it, so a later reuse
			// of this row just makes it visible again.
			if (viewHolder.button == null)
			{
				// The button's id routes its clicks to the update-check case of btnClickListener.
				viewHolder.button = newUpdateButtonInstance(viewHolder);
				viewHolder.linearLayout.addView(viewHolder.button);
				viewHolder.button.setOnClickListener(btnClickListener);
			}
			
			viewHolder.button.setVisibility(View.VISIBLE);
			// a recycled row keeps the click listener of the row it showed before
			convertView.setOnClickListener(null);
		}
		// Send feedback
		else if (groupPosition == 2 && childPosition == 0)
		{				
			if (viewHolder.button != null)
			{
				viewHolder.button.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SettingPageFactory.sSettingPageFactory.mImg_settingTitle.setImageResource(R.drawable.title_feedback);
					
					// Starts the content two screen widths to the right and slides it to x = 0
					// over 500 ms; fill-after keeps it at the end position.
					TranslateAnimation animation = new TranslateAnimation(SettingPageFactory.ScreenWidth * 2, 0, 0, 0);
					animation.setDuration(500);
					animation.setFillAfter(true);
					SettingPageFactory.sSettingPageFactory.mLayout_content.setAnimation(animation);
					
					// The feedback view fills the content layout and is added on top of what it
					// already holds.
					FeedbackItem feedback = FeedbackItem.getInstance(mContext);
					feedback.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					
					SettingPageFactory.sSettingPageFactory.mLayout_content.addView(feedback);
				}
			});
		}
		// Website
		else if (groupPosition == 2 && childPosition == 1)
		{						
			// Turns web addresses in this row's label into tappable links.
			viewHolder.textView.setAutoLinkMask(Linkify.WEB_URLS);
			if (viewHolder.button != null)
			{
				viewHolder.button.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent browserIntent = 
							new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));
					mContext.startActivity(browserIntent);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Child count for a group is the length of that group's label row, so an empty row gives a
	 * group with no children.
	 */
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return mChildItem[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	/**
	 * Groups come from the title array length; IDs are all 0, which is why hasStableIds reports
	 * false.
	 */
	@Override
	public int getGroupCount()
	{
		return mGroupItem.length;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{		
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.listview_settings_group, parent, false);
		}

		TextView textView = (TextView)convertView.findViewById(R.id.textView1);
		
		textView.setText(mGroupItem[groupPosition]);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	private void showDialog()
	{
		// Kept in a field because the confirm handler reads the chosen entry by index after the
		// dialog closes.
		languageOptions = mContext.getResources().getStringArray(R.array.Languages);
		
		final Resources res = mContext.getResources();
		final SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

		View view = mLayoutInflater.inflate(R.layout.dialog_languages, null);
		TextView textView = (TextView)view.findViewById(R.id.textView1);
		ListView listView = (ListView)view.findViewById(R.id.listView1);
		
		final Button btnConfirm	= (Button)view.findViewById(R.id.button1);
		final Button btnCancel	= (Button)view.findViewById(R.id.button2);
		
		// Set dialog's title
		textView.setText(mContext.getResources().getString(R.string.SelectLanguage));
		
		// Styles each language entry black and centered, assuming the stock single-choice layout
		// yields a CheckedTextView.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, languageOptions)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				CheckedTextView checkedTextView = null;

				// If the cast or styling throws, checkedTextView stays null and the unstyled view
				// from super.getView is returned instead.
				try
				{
					checkedTextView = (CheckedTextView)super.getView(position, convertView, parent);
					checkedTextView.setTextColor(Color.BLACK);
					checkedTextView.setGravity(Gravity.CENTER);
				}
				catch (Exception e) {}

				if (checkedTextView == null)
				{
					return super.getView(position, convertView, parent);
				}
				else
				{
					return checkedTextView;
				}
			 }
		};

		// Set listView
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Confirm appears only when the user picks an entry different from the current index;
		// picking the saved language again leaves it hidden.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index, long id)
			{
				if (mLanguageSelectedIndex != index)
				{
					mLanguageSelectedIndex = index;
					btnConfirm.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Defaults to 0, the first language, when no index has been saved yet; the listener above
		// only fires later on user clicks, so this load comes first.
		mLanguageSelectedIndex = sharedPreferences.getInt(res.getString(R.string.UserLanguageIndex), 0);
		listView.setItemChecked(mLanguageSelectedIndex, true);
		btnConfirm.setVisibility(View.GONE);

		// Mark OnClick Listener
		btnConfirm.setOnClickListener(btnClickListener);
		btnCancel.setOnClickListener(btnClickListener);

		// Create dialog
		mAlertDialog = new AlertDialog.Builder(mContext).setView(view).show();
	}
	
	/**
	 * Creates the check-update button on demand for the update row.
	 */
	private Button newUpdateButtonInstance(ChildViewHolder viewHolder)
	{
		Button btn = new Button(mContext);
		
		btn.setId(R.id.expandableListView1); 
		btn.setVisibility(View.VISIBLE);
		// Text size is copied in pixels from the row label so button and label match regardless of
		// density.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.textView.getTextSize());
		btn.setText(mContext.getResources().getString(R.string.CheckUpdate));
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,  
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		
		// LayoutParams margins are in pixels, so this gap is not scaled by screen density.
		layoutParams.leftMargin = 100;
		
		btn.setLayoutParams(layoutParams);
		
		return btn;
	}
	
	/**
	 * Shown when the update check finds no connected network.
	 */
	private void showNetworkDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Network unavailable")
		.setMessage("Network access is required")
		.setNegativeButton("OK", null);
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
		
	}
	
	//##############################################################
	// OnClickListener
	//##############################################################
	View.OnClickListener btnClickListener = new View.OnClickListener() 
	{
		// Handles the update button and the language dialog's confirm and cancel buttons, telling
		// them apart by view id.
		@Override
		public void onClick(View v)
		{
			Intent intent = null;
			
			switch (v.getId())
			{
				case R.id.expandableListView1:
					// Network state is read on each click, so the check reflects the connection at
					// that moment; a null active network counts as offline.
					mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
					if(mNetworkInfo != null && mNetworkInfo.isConnected()) {
						VersionCheckHelper.checkDatabaseVersion(mContext);
					} else {
						showNetworkDialog();
					}
					break;
				case R.id.button1:
					// Apply the selected locale
					Resources res = mContext.getResources();
					Configuration configuration = res.getConfiguration();
					
					// Turns the chosen language label into a qualifier and then a Locale, and
					// applies it to the app's resources at once.
					configuration.locale = AndroidLanguageQualifier.GetLocaleQualifier(AndroidLanguageQualifier.GetLanguageQualifier(languageOptions[mLanguageSelectedIndex]));
					res.updateConfiguration(configuration, res.getDisplayMetrics());
					
					// Save app's info
					SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString
					(
						res.getString(R.string.UserLanguage), 
						AndroidLanguageQualifier.GetLanguageQualifier(languageOptions[mLanguageSelectedIndex])
					);
					editor.putInt(res.getString(R.string.UserLanguageIndex), mLanguageSelectedIndex);		
					// commit writes synchronously, so the saved language is on disk before the
					// front page is restarted.
					editor.commit();	
						
					mAlertDialog.dismiss();
						
					intent = new Intent(mContext, FrontPage.class);
					// CLEAR_TOP removes activities above an existing front page, so the screens
					// are rebuilt with the new locale.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					
					break;
				// Cancel
				case R.id.button2:
					mAlertDialog.dismiss();
					break;
			}
		}
	};	
}
