/*
 * Runs a stack of pages inside the host Activity's content RelativeLayout, switching between the
 * main and settings title bars with horizontal slide animations. The constructor, reached through
 * build, maps the views first. It then records the content's starting child count as the base that
 * is never popped, and wires the buttons. The settings button pushes an expandable list of
 * settings, and addView pushes other pages. The back, home and return handlers pop children back
 * toward the base, then restore the title bar, the back button and the warning icon.
 * mCurrentContentChildCount, captured when settings opens, lets setTitleChange tell whether the
 * settings list is on top again.
 */
package com.zendeza.thirdparty.software.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zendeza.util.ImeUtil;
import com.zendeza.util.NetworkStatementManager;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

public class SettingPageFactory {

	/**
	 * Holds the instance from the latest build call. Each call replaces it.
	 */
	public static SettingPageFactory sSettingPageFactory;
	/*
	 * Main page's layout
	 */
	private RelativeLayout mLayout_MainTitle;
	
	private RelativeLayout mlayout_SettingTitle;
	/*
	 * "setting" button
	 */
	private ImageButton mImageButtonSetting;
	
	/*
	 * "home" button
	 */
	private ImageButton mImgBtn_home;
	/*
	 * "back" button
	 */
	private ImageButton mImgBtn_back;
	/*
	 * "back" button
	 */
	private ImageButton mImgBtn_backMain;
	
	private ImageView mImg_Warning;
	
	public RelativeLayout mLayout_content;

	private Activity mContext;

	private String[] mGroupItem;

	private String[][] mChildItem;

	private ExpandableListView mExpandList = null;

	private ProgressBar mProgressBar = null;
	
	/**
	 * -1 until the settings button is pressed. After that it is the child count just before the
	 * settings list was added, so the list sits at that index.
	 */
	private int mCurrentContentChildCount;
	
	/**
	 * The child count at construction. backHomePage removes everything above this count, and
	 * several checks treat reaching it as being back on the main page.
	 */
	private int mDefaultContentChildCount;
	
	/**
	 * Tags that only select the slide direction in setTranslateAnimation. Any other value leaves
	 * the view's animation unchanged.
	 */
	private final int NEXT_PAGE = 3320;
	
	private final int PREVIOUS_PAGE = 3321;

	ImageView mImg_settingTitle;

	public TranslateAnimation mAnimPage;

	/**
	 * Static, so every construction overwrites it for all instances.
	 */
	public static int ScreenWidth;

	/**
	 * Package-private; outside callers go through build.
	 */
	SettingPageFactory(Activity context) {

		this.mContext = context;

		setViewMapping();
		
		mCurrentContentChildCount = -1;
		

		/*
		 * Set for default content's child counts 
		 */
		mDefaultContentChildCount = getCurrentContentChildCount();

		// Fills ScreenWidth, which every later slide animation uses as its start offset.
		getScreenWidth();

		loadItems();

		setImageButtonSetting();
		
		setImageButtonHome();
		
		setImageButtonBack();
		
		setImageButtonBackMain();

	}
	
	private void setImageButtonBackMain() {
		mImgBtn_backMain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToPreviousPage();
			}
		});
	}
	
	/**
	 * Slides the view in from the right for the next page or from the left
	 * for the previous page.
	 */
	private void setTranslateAnimation(View view, int whatPage) {
		switch (whatPage) {
		case NEXT_PAGE:
			// Starts one screen width to the right and slides to its resting place over 500 ms.
			// fillAfter keeps the final position.
			mAnimPage = new TranslateAnimation(ScreenWidth, 0, 0, 0);
			mAnimPage.setDuration(500);
			mAnimPage.setFillAfter(true);
			view.setAnimation(mAnimPage);
			break;
		case PREVIOUS_PAGE:
			// Mirror of the next-page case: the view starts one screen width to the left.
			mAnimPage = new TranslateAnimation(-ScreenWidth, 0, 0, 0);
			mAnimPage.setDuration(500);
			mAnimPage.setFillAfter(true);
			view.setAnimation(mAnimPage);
			break;
		}

	}
	
	public static SettingPageFactory build(Activity context) {
		sSettingPageFactory = new SettingPageFactory(context);
		return sSettingPageFactory;
	}

	/**
	 * Initialize the view mapping
	 */
	private void setViewMapping() {
		mImageButtonSetting = (ImageButton) mContext.findViewById(R.id.ImageButtonSetting);
		mLayout_MainTitle = (RelativeLayout) mContext.findViewById(R.id.RelativeLayout_main_Title);
		mLayout_content = (RelativeLayout) mContext.findViewById(R.id.RelativeLayoutContainer);
		mlayout_SettingTitle = (RelativeLayout) mContext.findViewById(R.id.RelativeLayout_setting_Title);
		mImgBtn_back = (ImageButton) mContext.findViewById(R.id.ImageButtonBack);
		mImgBtn_home = (ImageButton) mContext.findViewById(R.id.ImageButtonHome);
		mImg_settingTitle = (ImageView) mContext.findViewById(R.id.ImageViewTitle);
		mImgBtn_backMain = (ImageButton) mContext.findViewById(R.id.ImageButtonBackMain);
		mImg_Warning = (ImageView) mContext.findViewById(R.id.imageView_InternetError);
	}

	/**
	 * Load showing items
	 */
	private void loadItems() {
		/*
		 * Load parent's name
		 */
		mGroupItem = mContext.getResources().getStringArray(
				R.array.SettingGroups);
		/*
		 * Load child's name
		 */
		mChildItem = new String[mGroupItem.length][];

		// Indexes 0 to 2 assume SettingGroups has at least three entries. With fewer, these
		// assignments throw.
		mChildItem[0] = mContext.getResources().getStringArray(
				R.array.SettingChilds);

		// A single child made of version name and code joined by a dot. For example, "1.2" and 5
		// give "1.2.5".
		mChildItem[1] = new String[] { GlobalResource.VersionName + "."
				+ GlobalResource.VersionCode };

		mChildItem[2] = mContext.getResources().getStringArray(
				R.array.OthersChilds);

	}
	
	private void setImageButtonHome() {
		mImgBtn_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				backHomePage();
			}
		});
	}
	
	private void setImageButtonBack() {
		mImgBtn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backToPreviousPage();
			}

		});
	}

	/**
	 * Set for click setting listener
	 */
	private void setImageButtonSetting() {
		this.mImageButtonSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The bar is supplied by setProgressBar and may never have been set.
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				
				mLayout_content.setPadding(0, 0, 0, 0);
				/*
				 * Get mCurrentContentChildCount instance
				 */
				mCurrentContentChildCount = getCurrentContentChildCount();

				mImageButtonSetting.setVisibility(View.INVISIBLE);
				/*
				 * Set for "setting" title
				 */
				mlayout_SettingTitle.setVisibility(View.VISIBLE);
				/*
				 * Set for image resource
				 */
				mImg_settingTitle.setImageResource(R.drawable.title_settings);
				mLayout_MainTitle.setVisibility(View.GONE);
				setTranslateAnimation(mLayout_content, NEXT_PAGE);

				mExpandList = new ExpandableListView(mContext);

				SettingsAdapter adapter = new SettingsAdapter(mContext,
						mGroupItem, mChildItem);

				mExpandList.setPadding(20, 5, 20, 5);
				mExpandList.setBackgroundColor(Color.WHITE);
				mExpandList.setAdapter(adapter);
				mExpandList.setEnabled(true);
				mExpandList.setGroupIndicator(null);

				/*
				 * Default display all items
				 */
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					mExpandList.expandGroup(i);
				}

				mExpandList
						.setOnGroupClickListener(new OnGroupClickListener() {

							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								return true;
							}

						});

				mLayout_content.addView(mExpandList, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}

		});
	}

	private void backToPreviousPage() {
		closeKeyboard();
		setTranslateAnimation(mLayout_content, PREVIOUS_PAGE);
		// Whichever branch runs, the child under the top is made visible again, since addView hid
		// it, and the top child is removed. This needs at least two children, or getChildAt
		// returns null.
		if (mCurrentContentChildCount == -1) {
			mLayout_content.getChildAt(mLayout_content.getChildCount() - 2).setVisibility(View.VISIBLE);
			mLayout_content.removeView(mLayout_content.getChildAt(mLayout_content.getChildCount() - 1));			
		} else if (mLayout_content.getChildCount() > mCurrentContentChildCount) {
			mLayout_content.getChildAt(mLayout_content.getChildCount() - 2).setVisibility(View.VISIBLE);
			mLayout_content.removeView(mLayout_content.getChildAt(mLayout_content.getChildCount() - 1));
		} else {
			mLayout_content.getChildAt(mLayout_content.getChildCount() - 2).setVisibility(View.VISIBLE);
			mLayout_content.removeView(mLayout_content.getChildAt(mLayout_content.getChildCount() - 1));
		}
		
		// Back at the base count: no page is left to return from, so the back button hides and the
		// warning icon is refreshed.
		if (mLayout_content.getChildCount() == mDefaultContentChildCount) {
			mImgBtn_backMain.setVisibility(View.GONE);
			setWarningImage();
		}

		setTitleChange();
	}

	private void backHomePage() {
		closeKeyboard();
		setTranslateAnimation(mLayout_content, PREVIOUS_PAGE);
		// Removes all children above the base in one call. For example, with base 1 and 4
		// children, it removes 3 views starting at index 1.
		mLayout_content.removeViews(mDefaultContentChildCount, mLayout_content.getChildCount() - mDefaultContentChildCount);
		mImgBtn_backMain.setVisibility(View.GONE);
		setTitleChange();
		setWarningImage();
	}

	public void setReturnButtonListener() {
		// Pops a page if one is above the base. Otherwise it asks before finishing the Activity.
		if (mLayout_content.getChildCount() > mDefaultContentChildCount) {
			backToPreviousPage();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Do you want to EXIT?")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mContext.finish();
						}
					}).setNegativeButton("Cancel", null);
			AlertDialog exitDialog = builder.create();
			exitDialog.show();
		}
	}

	public void setSubReturnButtonListener() {
		if (mLayout_content.getChildCount() > mDefaultContentChildCount) {
			backToPreviousPage();
		} else {
			// Unlike setReturnButtonListener, this finishes without asking and plays a slide-out
			// transition.
			mContext.finish();
			mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}

	/**
	 * Get screen width method
	 */
	private void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

		ScreenWidth = dm.widthPixels;
	}

	/**
	 * Get the number of the content layout's child
	 * 
	 * @return int
	 */
	private int getCurrentContentChildCount() {
		return mLayout_content.getChildCount();
	}

	/**
	 * Close keyboard's method
	 */
	private void closeKeyboard() {
		if (ImeUtil.isImeShow(mContext)) {
			ImeUtil.hideIme(mContext);
		}
	}

	/**
	 * Change the title while backing sub page
	 */
	private void setTitleChange() {
		// set for title change
		if (mLayout_content.getChildCount() == mCurrentContentChildCount + 1) {
			mImg_settingTitle.setImageResource(R.drawable.title_settings);
		} else {			
			mlayout_SettingTitle.setVisibility(View.INVISIBLE);
			mImageButtonSetting.setVisibility(View.VISIBLE);
			mLayout_MainTitle.setVisibility(View.VISIBLE);
			if (mLayout_content.getChildCount() == mDefaultContentChildCount) {
				mImgBtn_backMain.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pushes a sub page and hides the pages below it, except the first child.
	 */
	public void addView(View view) {
		mImgBtn_backMain.setVisibility(View.VISIBLE);
		setTranslateAnimation(mLayout_content, NEXT_PAGE);
		mLayout_content.addView(view);
		// Starts at 1 and stops before the last child, so the first child and the new top page
		// stay visible and every page between them is hidden.
		for (int i = 1; i < mLayout_content.getChildCount() - 1; i++) {
			mLayout_content.getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}
	
	public void showBackButton() {
		mImgBtn_backMain.setVisibility(View.VISIBLE);
		// Replaces the listener from setImageButtonBackMain. After this call the button finishes
		// the Activity instead of popping a page.
		mImgBtn_backMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContext.finish();
			}
		});
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}
	
	public void setWarningImageVisibility(boolean isShow) {
		if (isShow) {
			mImg_Warning.setVisibility(View.VISIBLE);
		} else {
			mImg_Warning.setVisibility(View.GONE);
		}
	}
	
	public void setWarningImage() {
		// The icon shows when the device is offline or when GlobalResource reports new data or a
		// new app version.
		boolean isShown = !NetworkStatementManager.checkNetworkConnected(mContext) || GlobalResource.hasNewDataOrAppVersion;
		setWarningImageVisibility(isShown);
	}
}
