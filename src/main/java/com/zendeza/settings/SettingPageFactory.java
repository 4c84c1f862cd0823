/*
 * Drives page navigation inside one activity's content container, treating the container's
 * children as a stack of pages where the top child is the page shown. The constructor records how
 * many children the container starts with as the home level and wires the setting, home and back
 * buttons. Opening settings pushes an expandable list backed by SettingsAdapter, addView pushes
 * other pages, back pops one child and home pops down to the home level. After each pop the title
 * bars, the main back button, the menu drawer and the warning icon are matched to the new stack
 * depth. build keeps the instance in a static field so the adapter can reach the container and the
 * title image.
 */
package com.zendeza.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zendeza.data.ACTiGlobalResource;
import com.zendeza.util.ACTiUtil;
import com.zendeza.util.ImeUtil;
import com.zendeza.util.NetworkStatementManager;
import com.actiuipackage.R;

import net.simonvt.menudrawer.MenuDrawer;

public class SettingPageFactory {

	private ImageButton mImageButtonSetting = null;
	public RelativeLayout mLayout_content = null;
	private RelativeLayout mLayout_MainTitle = null;
	private RelativeLayout mlayout_SettingTitle = null;
	private ImageButton mImgBtn_back = null;
	private ImageButton mImgBtn_backMain = null;
	private ImageButton mImgBtn_home = null;
	ImageView mImg_settingTitle = null;
	private ImageView mImg_Warning = null;
	

	private String[] mGroupItem = null;
	private String[][] mChildItem = null;
	private ExpandableListView mExpandList = null;
	private ProgressBar mProgressBar = null;

	/**
	 * Child count of the content container at construction; a higher count means a page is pushed,
	 * and getting back to it restores the home-page chrome.
	 */
	private int mDefaultContentChildCount;
	/**
	 * Child count captured when the settings list is opened, so the list sits at this index and
	 * the settings title applies when the count is this value plus one; -1 until settings is first
	 * opened.
	 */
	private int mCurrentContentChildCount;
	public TranslateAnimation mAnimPage;
	private final int NEXT_PAGE = 3320;
	private final int PREVIOUS_PAGE = 3321;
	private MenuDrawer mMenuDrawer = null;
	
	private Activity mContext;
	/**
	 * Set by build and read by SettingsAdapter to push the feedback page, so it refers to the most
	 * recently built instance.
	 */
	public static SettingPageFactory sSettingPageFactory;

	/**
	 * Views must be bound before the default child count is read, and the screen width must be
	 * stored before any slide animation uses it.
	 */
	SettingPageFactory (Activity context){
		mContext = context;
		setViewMapping();
		mCurrentContentChildCount=-1;//initialize content child count
		mDefaultContentChildCount = getCurrentContentChildCount();
		getScreenWidth();
		loadItems();
		setImageButtonSetting();
		setImageButtonHome();
		setImageButtonBack();
		setImageButtonBackMain();
	}

	private void setImageButtonBackMain() {
		mImgBtn_backMain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				backToPreviousPage();
			}
		});
	}
	public void setMenuDrawer(MenuDrawer menu){
		mMenuDrawer = menu;
	}
	/**
	 * NEXT_PAGE slides the view in from the right edge (start offset equals the screen width, end
	 * 0), PREVIOUS_PAGE from the left; both last 500 ms and hold the final position, and any other
	 * value sets no animation.
	 */
	private void setTranslateAnimation(View view,int whatPage){
		switch (whatPage){
		case NEXT_PAGE:
			mAnimPage = new TranslateAnimation(ACTiGlobalResource.ScreenWidth, 0, 0, 0);
			mAnimPage.setDuration(500);
			mAnimPage.setFillAfter(true);
			view.setAnimation(mAnimPage);
			break;
		case PREVIOUS_PAGE:
			mAnimPage = new TranslateAnimation(-ACTiGlobalResource.ScreenWidth, 0, 0, 0);
			mAnimPage.setDuration(500);
			mAnimPage.setFillAfter(true);
			view.setAnimation(mAnimPage);
			break;
		}
	}
	
	/**
	 * Each call makes a new instance and overwrites the static reference.
	 */
	public static SettingPageFactory build (Activity context){
		sSettingPageFactory = new SettingPageFactory(context);
		return sSettingPageFactory;
	}
	
	private void setViewMapping() {
		mImageButtonSetting = (ImageButton) mContext.findViewById(R.id.ImageButtonSetting);
		mLayout_MainTitle=(RelativeLayout)mContext.findViewById(R.id.RelativeLayout_main_Title);
		mLayout_content=(RelativeLayout)mContext.findViewById(R.id.RelativeLayoutContainer);//content layout
		mlayout_SettingTitle = (RelativeLayout)mContext.findViewById(R.id.RelativeLayout_setting_Title);
		mImgBtn_back = (ImageButton)mContext.findViewById(R.id.ImageButtonBack);
		mImgBtn_home = (ImageButton)mContext.findViewById(R.id.ImageButtonHome);
		mImg_settingTitle = (ImageView)mContext.findViewById(R.id.ImageViewTitle);
		mImgBtn_backMain = (ImageButton)mContext.findViewById(R.id.ImageButtonBackMain);
		mImg_Warning = (ImageView)mContext.findViewById(R.id.imageView_InternetError);
		
	}
	
	/**
	 * Fills three child rows in the order SettingsAdapter checks by group position: group 0 takes
	 * the test-mode array when checkGoogleAccountInfo returns true, group 1 is one version row
	 * (VersionName 2.1 and VersionCode 7 give "2.1.7"), group 2 takes the other items.
	 */
	private void loadItems(){
		mGroupItem = mContext.getResources().getStringArray(R.array.SettingGroups);
		boolean isShowTestMode = ACTiUtil.checkGoogleAccountInfo(mContext);
		mChildItem = new String[mGroupItem.length][];
		mChildItem[0] = mContext.getResources().getStringArray((isShowTestMode)?R.array.SettingChildsInTestMode:R.array.SettingChilds);
		mChildItem[1] = new String[]{(ACTiGlobalResource.VersionName + "." +ACTiGlobalResource.VersionCode)};
		mChildItem[2] = mContext.getResources().getStringArray(R.array.OthersChilds);
	}
	private void setImageButtonHome(){
		mImgBtn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backHomePage();
			}
		});
	}
	private void setImageButtonBack(){
		mImgBtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToPreviousPage();
			}
		});
	}
	
	private void setImageButtonSetting(){
		mImageButtonSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mMenuDrawer!=null){
					mMenuDrawer.closeMenu();
				}
				if(mProgressBar!=null){
					mProgressBar.setVisibility(View.GONE);
				}
				mLayout_content.setPadding(0, 0, 0, 0);
				
				// Snapshot taken before the list is added: with one default child the snapshot is
				// 1, the list lands at index 1 and the count becomes 2.
				mCurrentContentChildCount = getCurrentContentChildCount();
				mImageButtonSetting.setVisibility(View.INVISIBLE);
				mlayout_SettingTitle.setVisibility(View.VISIBLE);
				mImg_settingTitle.setImageResource(R.drawable.title_settings);
				mLayout_MainTitle.setVisibility(View.GONE);
				setTranslateAnimation(mLayout_content, NEXT_PAGE);
				mExpandList = new ExpandableListView(mContext);
				final SettingsAdapter settingsAdapter = new SettingsAdapter(mContext, mGroupItem, mChildItem);
				mExpandList.setPadding(20, 5, 20, 5);
				mExpandList.setBackgroundColor(Color.WHITE);
				mExpandList.setAdapter(settingsAdapter);
				mExpandList.setEnabled(true);
				mExpandList.setGroupIndicator(null);
				// Groups are expanded up front, and the group-click handler below consumes clicks
				// so they stay expanded.
				for(int i=0; i<settingsAdapter.getGroupCount();i++)
					mExpandList.expandGroup(i);

				mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						//return true to disable collapse of ExpandableListView
						return true;
					}
				});
				//add ExpandableListView in the content layout
				mLayout_content.addView(mExpandList, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}
	
	/**
	 * Pops the top page: the child just below it is made visible again, since addView hides lower
	 * pages, then the top child is removed; this needs at least two children in the container. If
	 * the pop reaches the default count, the main back button is hidden, the drawer reopens with
	 * right padding for the menu width, and the warning icon is refreshed.
	 */
	private void backToPreviousPage() {
		closeKeyboard();
		setTranslateAnimation(mLayout_content, PREVIOUS_PAGE);
		if(mCurrentContentChildCount == -1){//settings page never opened
			mLayout_content.getChildAt(mLayout_content.getChildCount()-2).setVisibility(View.VISIBLE);
			mLayout_content.removeView(mLayout_content.getChildAt(mLayout_content.getChildCount()-1));
		}else{
			
			// Above the snapshot, the top view is removed and the view beneath, which addView may
			// have hidden, is shown again.
			if(mLayout_content.getChildCount()>mCurrentContentChildCount){
				mLayout_content.getChildAt(mLayout_content.getChildCount()-2).setVisibility(View.VISIBLE);
				mLayout_content.removeView(mLayout_content.getChildAt(mLayout_content.getChildCount()-1));
			}else {
				mLayout_content.getChildAt(mLayout_content.getChildCount()-2).setVisibility(View.VISIBLE);
				mLayout_content.removeView(mLayout_content.getChildAt(mLayout_content.getChildCount()-1));
			}
		}
		if(mLayout_content.getChildCount() == mDefaultContentChildCount){
			mImgBtn_backMain.setVisibility(View.GONE);
			if(mMenuDrawer!=null){
				mMenuDrawer.openMenu();
				mLayout_content.setPadding(5, 5, ACTiGlobalResource.MenuSize+5, 5);
			}
			setWarningImage();
		}
		setTitleChange();
	}
	

	/**
	 * Removes every child above the default count in one call; with 1 default child and 4 present,
	 * removeViews(1, 3) leaves only the first.
	 */
	private void backHomePage() {
		closeKeyboard();
		setTranslateAnimation(mLayout_content, PREVIOUS_PAGE);
		mLayout_content.removeViews(mDefaultContentChildCount, 
				mLayout_content.getChildCount()-mDefaultContentChildCount);
		mImgBtn_backMain.setVisibility(View.GONE);
		if(mMenuDrawer!=null){
			mMenuDrawer.openMenu();
			mLayout_content.setPadding(5, 5, ACTiGlobalResource.MenuSize+5, 5);
		}
		setTitleChange();
		setWarningImage();
	}
	
	/**
	 * Pops one page when any page is pushed; at the home level it asks first and finishes the
	 * activity only on OK, while Cancel just closes the dialog.
	 */
	public void setReturnButtonListener(){
		if(mLayout_content.getChildCount()>mDefaultContentChildCount){
			backToPreviousPage();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Do you want to EXIT?").setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mContext.finish();
				}
			}).setNegativeButton("Cancel", null);
			AlertDialog exitDialog = builder.create();
			exitDialog.show();
		}
	}
	/**
	 * At the home level this finishes without asking and plays a slide-out transition.
	 */
	public void setSubReturnButtonListener(){
		if(mLayout_content.getChildCount()>mDefaultContentChildCount){
			backToPreviousPage();
		}else{
			mContext.finish();
			mContext.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
		}
	}
	private void getScreenWidth() {// to get device window size(pixel)
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ACTiGlobalResource.ScreenWidth = dm.widthPixels;
	}
	
	private int getCurrentContentChildCount() {//count number of the views in content layout
		return mLayout_content.getChildCount();
	}
	private void closeKeyboard() {
		if(ImeUtil.isImeShow(mContext))
			ImeUtil.hideIme(mContext);
	}
	/**
	 * Keeps the settings title when the settings list is on top again, e.g. snapshot 1 and a
	 * feedback page popped from 3 children to 2, which equals 1+1; any other depth restores the
	 * main title bar and the setting button.
	 */
	private void setTitleChange() {
		if(mLayout_content.getChildCount() == (mCurrentContentChildCount+1)){//setting title
			mImg_settingTitle.setImageResource(R.drawable.title_settings);
		}else{//Main
			mlayout_SettingTitle.setVisibility(View.INVISIBLE);
			mImageButtonSetting.setVisibility(View.VISIBLE);
			mLayout_MainTitle.setVisibility(View.VISIBLE);
			if(mLayout_content.getChildCount()==mDefaultContentChildCount)//back at the default page
				mImgBtn_backMain.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides every child from index 1 up to the one below the new top, so child 0 and the new page
	 * stay visible; the main back button is shown so the page can be popped.
	 */
	public void addView(View view){
		mImgBtn_backMain.setVisibility(View.VISIBLE);
		setTranslateAnimation(mLayout_content, NEXT_PAGE);
		mLayout_content.addView(view);
		for (int i = 1; i < mLayout_content.getChildCount()-1; i++) { //only keeps the top page 
			mLayout_content.getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Replaces the pop listener set in the constructor, so afterwards the main back button
	 * finishes the activity.
	 */
	public void showBackButton(){
		mImgBtn_backMain.setVisibility(View.VISIBLE);
		mImgBtn_backMain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mContext.finish();	
			}
			
		});

	}
	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}
	
	public void setWarningImageVisibility(boolean isShow) {
		if(isShow)
			mImg_Warning.setVisibility(View.VISIBLE);
		else
			mImg_Warning.setVisibility(View.GONE);
	}
	/**
	 * The icon is hidden only when the network is connected and hasNewDataOrAppVersion is false; a
	 * lost connection or pending new data shows it.
	 */
	public void setWarningImage() {
		if(NetworkStatementManager.checkNetworkConnected(mContext) &&
				!ACTiGlobalResource.hasNewDataOrAppVersion){
			setWarningImageVisibility(false);
		}
		else{
			setWarningImageVisibility(true);
		}
	}
}
