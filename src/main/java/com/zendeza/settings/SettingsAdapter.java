/*
 * Supplies the rows of the settings list opened by SettingPageFactory: group titles and child rows
 * come from the arrays passed in, and certain child positions get their own behaviour. Row (0,0)
 * opens a language dialog, row (1,0) carries a check-update button, row (2,0) pushes a feedback
 * page into the factory's content container, and row (2,1) opens a web page. The dialog's confirm
 * and cancel buttons and the update button share btnClickListener, which tells them apart by view
 * id. Confirming a language changes the resource locale, saves the choice to private preferences
 * and restarts at the welcome page.
 */
package com.zendeza.settings;

import android.app.Activity;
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
import android.widget.ToggleButton;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.util.AndroidLanguageQualifier;
import com.zendeza.util.VersionCheckHelper;
import com.actiuipackage.R;

public class SettingsAdapter extends BaseExpandableListAdapter {
	private Activity mContext;
	private String[] mGroupItem =null;
	private String[][] mChildItem =null;
	private LayoutInflater mLayoutInflater = null;
	private ConnectivityManager mConnectivityManager = null;
	private NetworkInfo mNetworkInfo = null;
	/**
	 * Held so btnClickListener can dismiss the dialog opened by showDialog.
	 */
	private AlertDialog mAlertDialog;
	private String[] languageOptions;	
	/**
	 * Position within languageOptions; loaded from preferences when the dialog opens and changed
	 * only by tapping a different row.
	 */
	private int mLanguageSelectedIndex;
	
	public SettingsAdapter(Activity context, String[] groupItem, String[][] childItem) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(this.mContext);

		mGroupItem = groupItem;
		mChildItem = childItem;
	}

	/**
	 * getChild and getGroup return null and all ids are 0; rows are built from their positions in
	 * getChildView and getGroupView instead.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Row views are recycled, so each handled position resets what another position may have
		// left on the view: the update button's visibility and the row's click listener.
		final ChildViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.listview_settings_child, parent, false);
			viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout);
			viewHolder.textView = (TextView)convertView.findViewById(R.id.textView_snapshot_tilte);
			convertView.setTag(viewHolder);
			
		}else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(mChildItem[groupPosition][childPosition]);
		
		if(groupPosition==0 && childPosition==0){
			if(viewHolder.button!=null){
				viewHolder.button.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showDialog();
				}
			});
			
		}else if(groupPosition==1 && childPosition==0){
			// The update button is created once per row view and stays in its layout, which is why
			// the other positions hide it rather than remove it.
			if(viewHolder.button==null){
				viewHolder.button = newUpdateButtonInstance(viewHolder);			
				viewHolder.linearLayout.addView(viewHolder.button);
				viewHolder.button.setOnClickListener(btnClickListener);				
			}
			viewHolder.button.setVisibility(View.VISIBLE);
			// a recycled row keeps the click listener of the row it showed before
			convertView.setOnClickListener(null);
		}else if(groupPosition==2 && childPosition==0){
			if(viewHolder.button!=null){
				viewHolder.button.setVisibility(View.GONE);
			}			
			// Pushes the feedback page straight onto the content container with the same 500 ms
			// slide-in from the right and the feedback title; it does not go through
			// SettingPageFactory.addView, so the settings list beneath is not hidden. Popping it
			// leaves the count at snapshot plus one, which restores the settings title.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					SettingPageFactory.sSettingPageFactory.mImg_settingTitle.setImageResource(R.drawable.title_feedback);
					TranslateAnimation animPage = new TranslateAnimation(ACTiGlobalResource.ScreenWidth, 0, 0, 0);
					animPage.setDuration(500);
					animPage.setFillAfter(true);
					SettingPageFactory.sSettingPageFactory.mLayout_content.setAnimation(animPage);
					FeedbackItem feedback = FeedbackItem.getInstance(mContext);
					feedback.setLayoutParams( new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					SettingPageFactory.sSettingPageFactory.mLayout_content.addView(feedback);
				}
			});
		}else if(groupPosition==2 && childPosition==1){

			// Web addresses in the row text become links, in addition to the whole row opening the
			// page on click.
			viewHolder.textView.setAutoLinkMask(Linkify.WEB_URLS);
			if(viewHolder.button!=null){
				viewHolder.button.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
					mContext.startActivity(browserIntent);
				}
			});
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildItem[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mGroupItem.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listview_settings_group, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView_snapshot_tilte);
		textView.setText(this.mGroupItem[groupPosition]);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * The stored index (default 0) is checked in the list, and the confirm button stays hidden
	 * until a row other than the current index is tapped; confirm and cancel are handled by
	 * btnClickListener.
	 */
	private void showDialog() {
		languageOptions = mContext.getResources().getStringArray(ACTiGlobalResource.LanguageArrayResource);
		Resources res = mContext.getResources();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Activity.MODE_PRIVATE); 
		
		View layout = mLayoutInflater.inflate(R.layout.dialog_languages, null);
		TextView textView = (TextView)layout.findViewById(R.id.textView_snapshot_tilte);
		ListView listView = (ListView)layout.findViewById(R.id.listView1);
		final Button btnConfirm = (Button)layout.findViewById(R.id.button1);
		Button btnCancel = (Button)layout.findViewById(R.id.button2);
		
		
		textView.setText(mContext.getResources().getString(R.string.SelectLanguage));
		ArrayAdapter<String> adapterLanguages =
				new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, languageOptions){
			// Tries to style each row as a black, centred CheckedTextView; if the cast or styling
			// throws, the unstyled view from the base adapter is returned instead.
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = null;
				try{
					CheckedTextView checkedTextView = (CheckedTextView)super.getView(position, convertView, parent);
					view = checkedTextView;
					checkedTextView.setTextColor(Color.BLACK);
					checkedTextView.setGravity(Gravity.CENTER);
				}
				catch(Exception e){

				}
				if(view == null)
					view = super.getView(position, convertView, parent);

				return view;
			}			
		};
		listView.setAdapter(adapterLanguages);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mLanguageSelectedIndex != position){
					mLanguageSelectedIndex = position;
					btnConfirm.setVisibility(View.VISIBLE);
				}

			}
		});
		// Read after the item listener is set but before any tap, so the first comparison in
		// onItemClick is against the stored choice.
		mLanguageSelectedIndex = sharedPreferences.getInt(res.getString(R.string.UserLanguageIndex), 0);
		listView.setItemChecked(mLanguageSelectedIndex, true);
		

		btnConfirm.setVisibility(View.GONE);
		btnConfirm.setOnClickListener(btnClickListener);
		btnCancel.setOnClickListener(btnClickListener);

		mAlertDialog = new AlertDialog.Builder(mContext).setView(layout).show();
		
	}
	/**
	 * The id R.id.expandableListView1 is what btnClickListener matches to run the update check.
	 * Text size is copied in pixels from the row's text so both match, with a fixed 100 px left
	 * margin.
	 */
	private Button newUpdateButtonInstance(ChildViewHolder viewHolder) {
		Button btn = new Button(mContext);	
		btn.setId(R.id.expandableListView1);
		btn.setVisibility(View.VISIBLE);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.textView.getTextSize());
		btn.setText(mContext.getResources().getString(R.string.CheckUpdate));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 100;
		btn.setLayoutParams(layoutParams);
		
		return btn;
	}
	
	private void showNetworkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Network unavailable")
		.setMessage("Network access is required").setNegativeButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.button1){//Confirm language
				Resources res = mContext.getResources();
				Configuration conf = res.getConfiguration();
				// The selected option text is mapped to a language qualifier and then to a Locale;
				// the same qualifier string is saved below together with the index.
				conf.locale = AndroidLanguageQualifier.GetLocaleQualifier(AndroidLanguageQualifier.GetLanguageQualifier(languageOptions[mLanguageSelectedIndex]));
				res.updateConfiguration(conf, res.getDisplayMetrics() );

				//Save to SharedPreferences
				SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(res.getString(R.string.UserLanguage), AndroidLanguageQualifier.GetLanguageQualifier(languageOptions[mLanguageSelectedIndex]));
				editor.putInt(res.getString(R.string.UserLanguageIndex), mLanguageSelectedIndex);
				// commit writes synchronously, so the saved language is in place before the
				// welcome page starts.
				editor.commit();

				//restart from the welcome page
				mAlertDialog.dismiss();			
				Intent intent = new Intent(mContext, ACTiGlobalResource.WelcomePage);
				// CLEAR_TOP clears activities above an existing welcome page in the task, and
				// NEW_TASK allows the start from this context.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}else if(v.getId()==R.id.button2){
				mAlertDialog.dismiss();	
			}else if (v.getId()==R.id.expandableListView1) {//check update
				mConnectivityManager =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				// No active network, or one not connected, shows the alert; otherwise the version
				// check runs.
				if(mNetworkInfo == null || !mNetworkInfo.isConnected()){
					showNetworkDialog();
				}else {
					VersionCheckHelper.checkDatabaseVersion(mContext);
				}
			}
		}
	};
	
	/**
	 * Cached on each row view through setTag; button stays null until that view first shows the
	 * update row.
	 */
	private class ChildViewHolder {
		public LinearLayout linearLayout;
		public TextView textView;
		public ToggleButton toggleButton;
		public Button button;
	}
}
