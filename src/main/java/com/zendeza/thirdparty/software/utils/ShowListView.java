/*
 * Builds a three-level header (a main title, group titles and column titles) above a scrolling
 * list of result rows, for one of three table layouts chosen by the constructor's type argument.
 * The constructor fixes the call order: titles come from resources, get packed into per-layout
 * lists, and every column width is measured from title text and row contents before views are
 * found and sized. Widths live in shared int arrays that both the header code and the list adapter
 * read, so a width changed in one place moves header and cells together. Tapping a row's [+] cell
 * switches every row to the expandable columns and resizes the headers once.
 */
package com.zendeza.thirdparty.software.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.thirdparty.software.activity.FrontPage;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import java.util.ArrayList;

/**
 * Holds all table state for one layout; nType picks an entry from each per-layout list, so every
 * such list must hold its three entries in layout order 0, 1, 2.
 */
public class ShowListView 
{
	private int nColumnHeight = -1;
	private int nRow3TitleHeight = -1;
	
	private FrontPage mContext;
	/**
	 * Off-screen view used only as a source of a Paint for measuring text; it is never added to a
	 * layout.
	 */
	private TextView mTVTest;
	private Button mButtonExportExcel;
	private Button mButtonLinkToPcSelector;
	private LinearLayout mLinearLayoutResultTable;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayoutResultsRow2;
	private LinearLayout mLinearLayoutResultsRow3;
	private TextView mTVRow1;
	/**
	 * Title cells in left-to-right order; the row-3 list grows or shrinks in setColAfterExpand, so
	 * its size can differ from the column-name count.
	 */
	private ArrayList<TextView> mTextViewRow2 = new ArrayList<TextView>();
	private ArrayList<TextView> mTextViewRow3 = new ArrayList<TextView>();
	private InnerListView mListView;
	
	private ListViewAdapter mListAdapter;
	private int nType;
	
	private String sRow1Title;
	private String[] sFixType1Row2ColName;
	private String[] sFixType1Row3ColName;
	private String[] sFixType2Row2ColName;
	private String[] sFixType2Row3ColName;
	private String[] sFixType3Row2ColName;
	private String[] sFixType3Row3ColName;
	private String[] sExpandRow3ColName;
	private ArrayList<String[]> sFixRow2ColName = new ArrayList<String[]>();
	private ArrayList<String[]> sFixRow3ColName = new ArrayList<String[]>();
	/**
	 * Per column, the widest string seen while widths are measured; indexes match the column-name
	 * arrays.
	 */
	private ArrayList<String> sFixRow3DynamicWidth;
	private ArrayList<String> sExpandRow3DynamicWidth;
	
	/**
	 * Starting column widths per layout; setAllColumnWidth overwrites every entry but the last
	 * with measured widths, while the last entry, the placeholder that later becomes the [+] cell
	 * or the first expandable column, keeps its value unless a group title needs more room.
	 */
	private int[] nFixType1Row3Width = {150, 100, 100, 70};
	private int[] nFixType2Row3Width = {150, 100, 140, 130, 70, 70};
	private int[] nFixType3Row3Width = {150, 100, 140, 70, 70};
	private ArrayList<int[]> nFixRow3Width = new ArrayList<int[]>();
	/**
	 * Unpadded text widths per column; allocated in setTitleString to match the name arrays.
	 */
	private int[] nFixType1Row3DynamicWidth;
	private int[] nFixType2Row3DynamicWidth;
	private int[] nFixType3Row3DynamicWidth;
	private ArrayList<int[]> nFixRow3DynamicWidth = new ArrayList<int[]>();
	/**
	 * Width of each expandable column, one per expandable name (nine for layout 2, eight
	 * otherwise); replaced by measured width plus 20 in setAllColumnWidth.
	 */
	private int[] nExpandColWidth;
	private int[] nExpandRow3DynamicWidth;
	/**
	 * How many column titles each group title covers, left to right; the counts sum to that
	 * layout's column count (2+2=4, 3+1+2=6, 3+2=5).
	 */
	private final int nFixType1Row2SpanNum[] = new int[] {2, 2};
	private final int nFixType2Row2SpanNum[] = new int[] {3, 1, 2};
	private final int nFixType3Row2SpanNum[] = new int[] {3, 2};
	private ArrayList<int[]> nFixRow2SpanNum = new ArrayList<int[]>();
	/**
	 * Group spans after expansion; setColAfterExpand lets the last group run to the end of the
	 * title row, so the last count here does not decide any width.
	 */
	private final int nExpandType1Row2SpanNum[] = new int[] {2, 2};
	private final int nExpandType2Row2SpanNum[] = new int[] {3, 1, 2};
	private final int nExpandType3Row2SpanNum[] = new int[] {3, 2};
	private ArrayList<int[]> nExpandRow2SpanNum = new ArrayList<int[]>();
	/**
	 * Data index where the expandable values start for each layout; it equals that layout's column
	 * count minus one (4-1, 6-1, 5-1), because the last column title is a placeholder with no data
	 * of its own.
	 */
	private final int nFirstExpandColPosition[] = new int[] {3, 5, 4};
	
	/**
	 * Row data shared with the adapter and the export task; setAllColumnWidth rewrites some cells
	 * in place.
	 */
	private ArrayList<String[]> mData;
	
	/**
	 * Set by the first [+] tap and not cleared here; every row then draws expanded cells.
	 */
	private boolean isExpand = false;
	/**
	 * Ascending indexes of expandable columns with at least one non-empty value; only these are
	 * shown on expansion and exported.
	 */
	private ArrayList<Integer> indexOfIsShowCol;
	private boolean[] isShowCol;
	/**
	 * Sum of all column widths, used to size the main title and the list.
	 */
	private int nTotalListViewWidth = 0;
	
	/**
	 * type is 1-based and must be 1, 2 or 3, since any other value makes the per-layout list
	 * lookups throw. The order matters: setValues stores references to arrays made in
	 * setTitleString, setAllColumnWidth needs mTVTest and the packed lists, and findViews sizes
	 * views from the widths just measured.
	 */
	@SuppressWarnings("deprecation")
	public ShowListView(FrontPage context, int type, ArrayList<String[]> data)
	{
		this.mContext = context;
		this.nType = type - 1; 
		// Layout 2 has a ninth expandable column, so its width array must match the nine names
		// built in setTitleString.
		if (nType == 2) {
			nExpandColWidth = new int[] { 90, 70, 70, 70, 70, 120, 90, 70, 70 };
		} else {
			nExpandColWidth = new int[] { 90, 70, 70, 70, 70, 120, 90, 70};
		}
		
		mData = data;
		
		setTitleString();
		
		mTVTest = new TextView(mContext);
		mTVTest.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setValues();
		
		setAllColumnWidth(mData);
		
		findViews();
	}
	
	/**
	 * Packs the per-layout arrays into lists indexed by nType. Only references are stored, so the
	 * dynamic-width arrays must already exist; later writes through the lists land in the same
	 * arrays the fields point to.
	 */
	private void setValues()
	{
		sFixRow2ColName.add(sFixType1Row2ColName);
		sFixRow2ColName.add(sFixType2Row2ColName);
		sFixRow2ColName.add(sFixType3Row2ColName);
		
		sFixRow3ColName.add(sFixType1Row3ColName);
		sFixRow3ColName.add(sFixType2Row3ColName);
		sFixRow3ColName.add(sFixType3Row3ColName);
		
		nFixRow3Width.add(nFixType1Row3Width);
		nFixRow3Width.add(nFixType2Row3Width);
		nFixRow3Width.add(nFixType3Row3Width);
		
		nFixRow2SpanNum.add(nFixType1Row2SpanNum);
		nFixRow2SpanNum.add(nFixType2Row2SpanNum);
		nFixRow2SpanNum.add(nFixType3Row2SpanNum);
		
		nExpandRow2SpanNum.add(nExpandType1Row2SpanNum);
		nExpandRow2SpanNum.add(nExpandType2Row2SpanNum);
		nExpandRow2SpanNum.add(nExpandType3Row2SpanNum);
		
		nFixRow3DynamicWidth.add(nFixType1Row3DynamicWidth);
		nFixRow3DynamicWidth.add(nFixType2Row3DynamicWidth);
		nFixRow3DynamicWidth.add(nFixType3Row3DynamicWidth);
	}
	
	/**
	 * Loads the titles of all three layouts, though only nType's entries are read afterwards, then
	 * allocates width buffers sized to the name arrays.
	 */
	private void setTitleString()
	{
		sFixType1Row2ColName = new String[]{	mContext.getResources().getString(R.string.ACTiCameraEncoder),
												mContext.getResources().getString(R.string.IntegratedFunctions)};
		// The last column title of each layout is the placeholder that expansion replaces with the
		// expandable columns.
		sFixType1Row3ColName = new String[]{	mContext.getResources().getString(R.string.Model),
												mContext.getResources().getString(R.string.Firmware),
												mContext.getResources().getString(R.string.Video),
												mContext.getResources().getString(R.string.Others)};
		
		sFixType2Row2ColName = new String[]{	mContext.getResources().getString(R.string.VideoManagementSystem),
												mContext.getResources().getString(R.string.CameraEncoder),
												mContext.getResources().getString(R.string.IntegratedFunctions)};
		sFixType2Row3ColName = new String[]{	mContext.getResources().getString(R.string.VMSManufacturer),
												mContext.getResources().getString(R.string.Product),
												mContext.getResources().getString(R.string.Version),
												mContext.getResources().getString(R.string.Firmware),
												mContext.getResources().getString(R.string.Video),
												mContext.getResources().getString(R.string.Others)};
		
		sFixType3Row2ColName = new String[]{	mContext.getResources().getString(R.string.VideoManagementSystem),
												mContext.getResources().getString(R.string.IntegratedFunctions)};
		sFixType3Row3ColName = new String[]{	mContext.getResources().getString(R.string.VMSManufacturer),
												mContext.getResources().getString(R.string.Product),
												mContext.getResources().getString(R.string.Version),
												mContext.getResources().getString(R.string.Video),
												mContext.getResources().getString(R.string.Others)};
		
		if (nType == 2) {
			sExpandRow3ColName = new String[] { 	mContext.getResources().getString(R.string.DualStream),
													mContext.getResources().getString(R.string.Audio),
													mContext.getResources().getString(R.string.DIDO),
													mContext.getResources().getString(R.string.PanTilt),
													mContext.getResources().getString(R.string.Zoom),
													mContext.getResources().getString(R.string.MotionDetection),
													mContext.getResources().getString(R.string.Dewarping),
													mContext.getResources().getString(R.string.ePTZ),
													"LocalStorage" };
		} else {
			sExpandRow3ColName = new String[] { 	mContext.getResources().getString(R.string.DualStream),
													mContext.getResources().getString(R.string.Audio),
													mContext.getResources().getString(R.string.DIDO),
													mContext.getResources().getString(R.string.PanTilt),
													mContext.getResources().getString(R.string.Zoom),
													mContext.getResources().getString(R.string.MotionDetection),
													mContext.getResources().getString(R.string.Dewarping),
													mContext.getResources().getString(R.string.ePTZ)};
		}
		
		// One slot per name, so index i of a width buffer lines up with index i of its name array.
		nFixType1Row3DynamicWidth = new int[sFixType1Row3ColName.length];
		nFixType2Row3DynamicWidth = new int[sFixType2Row3ColName.length];
		nFixType3Row3DynamicWidth = new int[sFixType3Row3ColName.length];
		nExpandRow3DynamicWidth = new int[sExpandRow3ColName.length];
		
		sFixRow3DynamicWidth = new ArrayList<String>();
		sExpandRow3DynamicWidth = new ArrayList<String>();
	}
	
	/**
	 * Finds the header views in the activity layout, fills the column-title and group-title rows,
	 * sizes the main title and list to their combined width, then attaches the adapter and the
	 * buttons.
	 */
	private void findViews()
	{
		mLinearLayoutResultTable = (LinearLayout) mContext.findViewById(R.id.linearLayout_ResultTable);
		// The table's current last child is dropped before the new list is appended as the new
		// last child, so constructing again replaces the previously appended list instead of
		// stacking another.
		mLinearLayoutResultTable.removeViewAt(mLinearLayoutResultTable.getChildCount() - 1);
		
		mHorizontalScrollView = (HorizontalScrollView) mContext.findViewById(R.id.scrollView_Container);
		mLinearLayoutResultsRow2 = (LinearLayout) mContext.findViewById(R.id.linearLayout_ResultRow2);
		mLinearLayoutResultsRow3 = (LinearLayout) mContext.findViewById(R.id.linearLayout_ResultRow3);
		mLinearLayoutResultsRow2.setVisibility(View.VISIBLE);
		mLinearLayoutResultsRow3.setVisibility(View.VISIBLE);
		mTVRow1 = (TextView) mContext.findViewById(R.id.textView_ResultRow1);
		mButtonExportExcel = (Button) mContext.findViewById(R.id.button_exportExcel);
		mButtonLinkToPcSelector = (Button) mContext.findViewById(R.id.button_pcselector);
		
		mListView = new InnerListView(mContext);
		// Caps the list height at 500 pixels through InnerListView.onMeasure; longer results
		// scroll inside the list.
		mListView.setMaxHeight(500);
		mListView.setDividerHeight(0);
		mLinearLayoutResultTable.addView(mListView);
		mListView.setVisibility(View.VISIBLE);
		
		// Both title rows are emptied first, so cells from an earlier build do not remain beside
		// the new ones.
		mLinearLayoutResultsRow2.removeAllViews();
		mLinearLayoutResultsRow3.removeAllViews();
		
		int i;
		for (i = 0; i < sFixRow3ColName.get(nType).length; i++) {
			TextView tv = new TextView(mContext);
			
			tv.setText(setTitle(sFixRow3ColName.get(nType)[i], true));
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.border_bg_gray);
			
			ViewGroup.LayoutParams params = new LayoutParams(nFixRow3Width.get(nType)[i], LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(params);
			
			mTextViewRow3.add(tv);
			mLinearLayoutResultsRow3.addView(tv);
		}
		
		// Each group title is as wide as the columns it spans. For layout 1 with spans {3,1,2},
		// group 0 sums columns 0 to 2, group 1 takes column 3 and group 2 sums columns 4 and 5;
		// since the spans cover each column once, nTotalListViewWidth ends as the sum of all
		// column widths.
		int startPosition = 0;
		for (i = 0; i < nFixRow2SpanNum.get(nType).length; i++) {
			int width = 0;
			for (int j = startPosition; j < nFixRow2SpanNum.get(nType)[i] + startPosition; j++) {
				width += nFixRow3Width.get(nType)[j];
			}
			startPosition += nFixRow2SpanNum.get(nType)[i];
			
			TextView tv = new TextView(mContext);
			tv.setText(setTitle(sFixRow2ColName.get(nType)[i], false));
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.border_bg_gray);
			
			ViewGroup.LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(params);
			
			mTextViewRow2.add(tv);
			mLinearLayoutResultsRow2.addView(tv);
			
			nTotalListViewWidth += width;
		}
		
		// The main title and the list take the same total width so their edges line up with the
		// title cells.
		ViewGroup.LayoutParams params = mTVRow1.getLayoutParams();
		params.width = nTotalListViewWidth;
		params.height = LayoutParams.MATCH_PARENT;
		mTVRow1.setLayoutParams(params);
		mTVRow1.setVisibility(View.VISIBLE);
		
		// The main title is built from values held in GlobalResource; layout 1 puts a fixed prefix
		// before the product.
		sRow1Title = "";
		if (nType == 0) {
			sRow1Title = GlobalResource.strResultTitleManufacturer + " " + GlobalResource.strResultTitleProduct + " - " + GlobalResource.strResultTitleVersion;
		} else if (nType == 1) {
			sRow1Title = "ACTi - " + GlobalResource.strResultTitleProduct;
		} else if (nType == 2) {
			sRow1Title = GlobalResource.strResultTitleManufacturer + " - " + GlobalResource.strResultTitleProduct + " " + GlobalResource.strResultTitleVersion;
		}
		mTVRow1.setText(setTitle(sRow1Title, false));
		
		mListAdapter = new ListViewAdapter(mData);
		mListView.setAdapter(mListAdapter);
		
		// The list already has layout params here because addView gave it default ones.
		ViewGroup.LayoutParams paramListView = mListView.getLayoutParams();
		paramListView.width = nTotalListViewWidth;
		mListView.setLayoutParams(paramListView);
		mListView.setVisibility(View.VISIBLE);
		
		setButton();
	}
	
	/**
	 * Group and main titles are bold and black; column titles (isRow3 true) are only black. Spans
	 * cover the whole string, so an empty title just gets zero-length spans.
	 */
	private SpannableString setTitle(String str, boolean isRow3)
	{
		SpannableString ss = new SpannableString(str);
		if (!isRow3) {
			ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ss;
	}
	
	/**
	 * Reshapes the headers after the rows switch to expanded mode. addLength gathers the net
	 * change in total width so the main title and list can grow or shrink by the same amount;
	 * totalExpandRow3Width gathers the new width of the last group to compare with its title.
	 */
	public void setColAfterExpand()
	{
		TextView tv;
		int totalExpandRow3Width = 0, changeLength = 0, addLength = 0;
		int i, j, width, index;
		
		// The placeholder title cell is reused as the first shown expandable column, so its change
		// counts as new minus old width: a 70-wide placeholder turned into a 110-wide column
		// starts addLength at 40.
		if (indexOfIsShowCol.size() != 0) {
			tv = mTextViewRow3.get(sFixRow3ColName.get(nType).length - 1);
			
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			
			changeLength = nExpandColWidth[indexOfIsShowCol.get(0)];
			addLength = changeLength - params.width;
			params.width = changeLength;
			totalExpandRow3Width += changeLength;
			
			tv.setLayoutParams(params);
			tv.setText(setTitle(sExpandRow3ColName[indexOfIsShowCol.get(0)], true));
			
			// Each further shown column gets a new title cell, adding its full width.
			for (i = 1; i < indexOfIsShowCol.size(); i++) {
				index = indexOfIsShowCol.get(i);
				
				TextView tvs = new TextView(mContext);
				tvs.setText(setTitle(sExpandRow3ColName[index], true));
				width = nExpandColWidth[index];
				
				totalExpandRow3Width += width;
				addLength += width;
				ViewGroup.LayoutParams paramRow3 = new LayoutParams(width, LayoutParams.MATCH_PARENT);
				
				tvs.setLayoutParams(paramRow3);
				tvs.setGravity(Gravity.CENTER);
				tvs.setBackgroundResource(R.drawable.border_bg_gray);
				
				mTextViewRow3.add(tvs);
				mLinearLayoutResultsRow3.addView(tvs);
			}
		} else {
			// With nothing to show, the placeholder is removed. After remove() the list size
			// equals the removed cell's former child index, which is why removeViewAt takes
			// size(); addLength goes negative by its width.
			addLength -= mTextViewRow3.get(mTextViewRow3.size()-1).getLayoutParams().width;
			mTextViewRow3.remove(mTextViewRow3.size() - 1);
			mLinearLayoutResultsRow3.removeViewAt(mTextViewRow3.size());
		}
		
		// Summing every span but the last gives the first column under the last group: 2 for
		// layout 0, 4 for layout 1, 3 for layout 2.
		int indexOfLastRow2Col = 0;
		for (i = 0; i < nFixRow2SpanNum.get(nType).length - 1; i++) {
			indexOfLastRow2Col += nFixRow2SpanNum.get(nType)[i];
		}
		
		// That column's stored width plus the expandable widths is the last group's full new
		// width.
		totalExpandRow3Width += nFixRow3Width.get(nType)[indexOfLastRow2Col];
		int row2Width = getStringWidth(sFixRow2ColName.get(nType)[sFixRow2ColName.get(nType).length-1]);
		
		// The last row-2 title is still wider than its columns. The first row-3 header under it and
		// its stored fixed width are widened by the shortfall plus 50. List cells read the stored
		// width the next time getView runs.
		if (totalExpandRow3Width < row2Width) {
			int diff = row2Width - totalExpandRow3Width + 50;
			addLength += diff;
			ViewGroup.LayoutParams param = mTextViewRow3.get(indexOfLastRow2Col).getLayoutParams();
			param.width += diff;
			mTextViewRow3.get(indexOfLastRow2Col).setLayoutParams(param);
			nFixRow3Width.get(nType)[indexOfLastRow2Col] += diff;
		}
		
		// Group widths are recomputed from the actual title cells; the last group runs to the end
		// of mTextViewRow3 so it covers the cells appended above.
		int startPosition = 0;
		int nRow2Col = nExpandRow2SpanNum.get(nType).length;
		for (i = 0; i < nRow2Col; i++) {
			int endPosition;
			width = 0;
			if (i != nRow2Col - 1) {
				endPosition = startPosition + nExpandRow2SpanNum.get(nType)[i];
			} else {
				endPosition = mTextViewRow3.size();
			}
			
			for (j = startPosition; j < endPosition; j++) {
				width += mTextViewRow3.get(j).getLayoutParams().width;
			}
			
			ViewGroup.LayoutParams paramRow2 = mTextViewRow2.get(i).getLayoutParams();
			paramRow2.width = width;
			mTextViewRow2.get(i).setLayoutParams(paramRow2);
			
			startPosition += nExpandRow2SpanNum.get(nType)[i];
		}
		
		// Main title and list change by the same net amount, including any shortfall added above.
		ViewGroup.LayoutParams paramRow1 = mTVRow1.getLayoutParams();
		paramRow1.width += addLength;
		mTVRow1.setLayoutParams(paramRow1);
		
		ViewGroup.LayoutParams paramListView = mListView.getLayoutParams();
		paramListView.width += addLength;
		mListView.setLayoutParams(paramListView);
	}
	
	/**
	 * The export handler reads indexOfIsShowCol when clicked, so it exports every column that has
	 * values whether or not the rows have been expanded.
	 */
	private void setButton()
	{
		mButtonExportExcel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String[]> rowTitle = new ArrayList<String[]>();
				
				// Three title levels go to the export: the main title alone, the group titles,
				// then the column titles.
				rowTitle.add(new String[]{sRow1Title});
				rowTitle.add(sFixRow2ColName.get(nType));
				
				ArrayList<String> strRow3Title = new ArrayList<String>();
				// The placeholder title is skipped; shown expandable titles follow the fixed ones.
				int pos = sFixRow3ColName.get(nType).length - 1;
				int i;
				for (i = 0; i < pos; i++) {
					strRow3Title.add(sFixRow3ColName.get(nType)[i]);
				}
				
				for (i = 0; i < indexOfIsShowCol.size(); i++) {
					strRow3Title.add(sExpandRow3ColName[indexOfIsShowCol.get(i)]);
				}
				
				rowTitle.add(strRow3Title.toArray(new String[strRow3Title.size()]));
				
				// Data indexes parallel to the exported column titles. Expandable index k maps to
				// k plus the fixed count, which equals nFirstExpandColPosition for each layout:
				// layout 0 with shown columns 0 and 2 gives indexes 0, 1, 2, 3, 5.
				ArrayList<Integer> columnIndexes = new ArrayList<Integer>();
				int nFixLength = sFixRow3ColName.get(nType).length - 1;
				
				for (i = 0; i < nFixLength; i++) {
					columnIndexes.add(i);
				}
				for (i = 0; i < indexOfIsShowCol.size(); i++) {
					columnIndexes.add(indexOfIsShowCol.get(i) + nFixLength);
				}
				
				// The fixed spans are passed for the group titles.
				ExportToExcelTask task = new ExportToExcelTask(mContext, mData, rowTitle, nFixRow2SpanNum.get(nType), columnIndexes);
				task.execute();
			}
		});
		
		mButtonLinkToPcSelector.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentToACTiApp(mContext.getResources().getString(R.string.packageName_PCselector));
			}
		});
	}
	
	/**
	 * Returns the width of str's tight text bounds from mTVTest's paint plus 2 pixels per space.
	 * Spans set on the text view do not reach Paint.getTextBounds, so bold titles measure as
	 * regular text. A title with two spaces and bounds 150 wide returns 154.
	 */
	@SuppressWarnings("deprecation")
	private int getStringWidth(String str)
	{
		int nSpace = 0;
		if (str != null) {
			char[] cs = str.toCharArray();
			for (char c : cs) {
				if (c == ' ') {
					nSpace++;
				}
			}
		}
		
		Rect bounds = new Rect();
		mTVTest.setText(setTitle(str, true));
		Paint textPaint = mTVTest.getPaint();
		textPaint.getTextBounds(str, 0, str.length(), bounds);
		return bounds.width() + nSpace * 2;
	}
	
	/**
	 * Measures every column and decides which expandable columns have data. A width starts at its
	 * title's text width, grows to the widest cell, then gets 20 pixels of padding.
	 * nIntegratedFunctions is the index just past all data columns, 4+8-1=11 for layout 0; each
	 * row must hold a flag there and a text at the next index.
	 */
	private void setAllColumnWidth(ArrayList<String[]> data)
	{
		int i, j, nExpand, nFix, nExpandIndex;
		int totalColNum = sExpandRow3ColName.length;
		isShowCol = new boolean[totalColNum];
		
		for (i = 0; i < totalColNum; i++) {
			isShowCol[i] = false;
		}
		
		for (i = 0; i < sFixRow3ColName.get(nType).length; i++) {
			String str = sFixRow3ColName.get(nType)[i];
			nFixRow3DynamicWidth.get(nType)[i] = getStringWidth(str);
			sFixRow3DynamicWidth.add(sFixRow3ColName.get(nType)[i]);
		}	
		for (i = 0; i < sExpandRow3ColName.length; i++) {
			String str = sExpandRow3ColName[i];
			nExpandRow3DynamicWidth[i] = getStringWidth(str);
			sExpandRow3DynamicWidth.add(sExpandRow3ColName[i]);
		}
		
		// nFix leaves out the placeholder column, which has no data.
		nFix = sFixRow3ColName.get(nType).length - 1;
		nExpand = sExpandRow3ColName.length;
		String str = "";
		int nIntegratedFunctions = sFixRow3ColName.get(nType).length + sExpandRow3ColName.length - 1;
		
		for (i = 0; i < nFix; i++) {
			for (j = 0; j < data.size(); j++) {
				// In the last fixed column, and below in each non-empty expandable cell, a row
				// whose flag is not "Y" gets the first space-separated word of the text after the
				// flag, so "abc def" becomes "abc". This changes mData itself, so the list and the
				// export show the replaced value.
				if ((i == nFix - 1) && (!data.get(j)[nIntegratedFunctions].equals("Y"))) {
					data.get(j)[i] = data.get(j)[nIntegratedFunctions + 1].split(" ")[0];
				}
				str = data.get(j)[i];
				int num = getStringWidth(str);
				if (num > nFixRow3DynamicWidth.get(nType)[i]) {
					nFixRow3DynamicWidth.get(nType)[i] = num;
					sFixRow3DynamicWidth.set(i, str);
				}
			}
			// The placeholder column is left out here and keeps its starting width.
			nFixRow3Width.get(nType)[i] = nFixRow3DynamicWidth.get(nType)[i] + 20;
		}
		
		// A column is shown once any row has a non-empty value. Null or empty cells are neither
		// measured nor rewritten, so a column with no data keeps its title-based width.
		for (i = 0; i < nExpand; i++) {
			nExpandIndex = i + nFirstExpandColPosition[nType];
			for (j = 0; j < data.size(); j++) {
				str = data.get(j)[nExpandIndex];
				if (str != null && !str.equals("")) {
					isShowCol[i] = true;
					
					if (!data.get(j)[nIntegratedFunctions].equals("Y")) {
						data.get(j)[nExpandIndex] = data.get(j)[nIntegratedFunctions + 1].split(" ")[0];
					}
					
					str = data.get(j)[nExpandIndex];
					int length = getStringWidth(str);
					if (length > nExpandRow3DynamicWidth[i]) {
						nExpandRow3DynamicWidth[i] = length;
						sExpandRow3DynamicWidth.set(i, str);
					}
				}
			}
			
			nExpandColWidth[i] = nExpandRow3DynamicWidth[i] + 20;
		}
		
		indexOfIsShowCol = new ArrayList<Integer>();
		for (i = 0; i < isShowCol.length; i++) {
			if (isShowCol[i]) {
				indexOfIsShowCol.add(i);
			}
		}
		
		// A group title wider than the text of its columns gives the shortfall to the group's last
		// column: spans {2,2} with a 180-wide title over columns measuring 60 and 70 widen column
		// 1 by 50. Unpadded widths are compared, so the 20-pixel padding is not counted as room
		// for the title.
		int startPosition = 0;
		int nRow2 = nFixRow2SpanNum.get(nType).length;
		for (i = 0; i < nRow2; i++) {
			int totalWidth = 0;
			int row2Width = getStringWidth(sFixRow2ColName.get(nType)[i]);
			
			int endPosition = startPosition + nFixRow2SpanNum.get(nType)[i];
			for (j = startPosition; j < endPosition; j++) {
				totalWidth += nFixRow3DynamicWidth.get(nType)[j];
			}
			startPosition += nFixRow2SpanNum.get(nType)[i];
			
			if (totalWidth < row2Width) {
				nFixRow3Width.get(nType)[endPosition - 1] += row2Width - totalWidth;
			}
		}
	}
	
	/**
	 * Starts the installed app with the given package name; when the package has no launch intent
	 * it opens that package's store details page through a market: link and sets
	 * GlobalResource.isIntentToGooglePlay.
	 */
	@SuppressWarnings("deprecation")
	private void intentToACTiApp(String packageName)
	{
	    PackageManager manager = mContext.getPackageManager();
	    Intent i;
	    try
	    {
	        i = manager.getLaunchIntentForPackage(packageName);
	        // A missing launch intent is turned into NameNotFoundException so both failure cases
	        // reach the same fallback.
	        if (i == null)
	        {
	            throw new PackageManager.NameNotFoundException();
	        }
	        
	        i.addCategory(Intent.CATEGORY_LAUNCHER);
	        mContext.startActivity(i);
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	        mContext.startActivity(browserIntent);
	        GlobalResource.isIntentToGooglePlay = true;
	    }
	}
	
	/**
	 * List that caps its own height and keeps vertical drags from being taken by the horizontal
	 * scroll container while a finger is down.
	 */
	private class InnerListView extends ListView
	{
		/**
		 * Stays 0 until setMaxHeight runs; onMeasure treats any value above -1 as a cap.
		 */
		private int maxHeight;
		
		public InnerListView(Context context)
		{
			super(context);
		}
		
		/**
		 * Blocking the container's interception on ACTION_DOWN keeps the whole gesture with the
		 * list; UP or CANCEL lift the block so later gestures can scroll the container. The list's
		 * own intercept result is returned unchanged.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setParentScrollAble(false);
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				setParentScrollAble(true);
				break;
				
			default:
				break;
			}
			
			return super.onInterceptTouchEvent(ev);
		}
		
		private void setParentScrollAble(boolean flag) {
			// allow to scroll or not
			mHorizontalScrollView.requestDisallowInterceptTouchEvent(!flag);
			
		}
		
		public void setMaxHeight(int maxHeight) {
			this.maxHeight = maxHeight;
		}
		
		/**
		 * Swaps the parent's height spec for AT_MOST maxHeight, so with 500 the list is at most
		 * 500 pixels tall; only a value of -1 or lower keeps the parent's spec.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec,
				maxHeight > -1 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
		}
	}
	
	/**
	 * Builds one row per data array, creating its cells on each bind because the column set
	 * changes after expansion.
	 */
	public class ListViewAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater;
		private ArrayList<String[]> mObject;
		
		public ListViewAdapter(ArrayList<String[]> obj)
		{
			mLayoutInflater = LayoutInflater.from(mContext);
			mObject = obj;
		}

		@Override
		public int getCount() {
			return mObject == null ? 0 : mObject.size();
		}

		@Override
		public ArrayList<String> getItem(int arg0) {
			if (mObject == null) {
				return null;
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their holder; its layout is emptied first so cells from a previous
		 * binding or the other mode never stack up.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.single_table_item, null);
				viewHolder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_Expand);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.mLinearLayout.removeAllViews();
				
			String[] singleData = mObject.get(position);
			int i;
			
			int nCol = sFixRow3ColName.get(nType).length;
			
			// Fixed cells read nFixRow3Width at bind time, so widths changed by setColAfterExpand
			// reach every row drawn afterwards.
			for (i = 0; i < nCol - 1; i++) {
				TextView tv = new TextView(mContext);
				tv.setText(setSpannableString(singleData[i]));
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(com.actiuipackage.R.drawable.border);
					
				ViewGroup.LayoutParams params = new LayoutParams(nFixRow3Width.get(nType)[i], LayoutParams.MATCH_PARENT);
				tv.setLayoutParams(params);
				
				viewHolder.mLinearLayout.addView(tv);
			}
				
			// Before expansion each row ends with a [+] cell as wide as the placeholder title;
			// tapping any of them expands all rows.
			if (!isExpand) {
				TextView tv = new TextView(mContext);
				tv.setText(setSpannableString("[+]"));
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(com.actiuipackage.R.drawable.border);
					
				ViewGroup.LayoutParams params = new LayoutParams(nFixRow3Width.get(nType)[nFixRow3Width.get(nType).length-1], LayoutParams.MATCH_PARENT);
				tv.setLayoutParams(params);
				tv.setOnClickListener(new OnOthersClickListener());
				
				viewHolder.mLinearLayout.addView(tv);
			} else {
				// Each shown column reads data index column + nFirstExpandColPosition (layout 1,
				// column 2 reads index 7) and uses the same width as its title cell.
				int nShowCol = indexOfIsShowCol.size();
				TextView[] tv = new TextView[nShowCol];
				
				for (i = 0; i < nShowCol; i++) {
					tv[i] = new TextView(mContext);
					String showWord = singleData[indexOfIsShowCol.get(i) + nFirstExpandColPosition[nType]];
					tv[i].setText(setSpannableString(showWord));
					
					int width = nExpandColWidth[indexOfIsShowCol.get(i)];
					ViewGroup.LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
					tv[i].setLayoutParams(params);
					tv[i].setBackgroundResource(com.actiuipackage.R.drawable.border);
					tv[i].setGravity(Gravity.CENTER);
					
					viewHolder.mLinearLayout.addView(tv[i]);
				}
			}
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		class ViewHolder
		{
			LinearLayout mLinearLayout;
		}
		
		private class OnOthersClickListener implements OnClickListener
		{
			@Override
			public void onClick(View v) {
				// The isExpand check lets expansion run once, since a second pass would append
				// title cells again. notifyDataSetChanged only marks the rows for rebinding, so
				// rows drawn afterwards see the widths setColAfterExpand changes.
				if (!isExpand) {
					isExpand = true;
					mListAdapter.notifyDataSetChanged();
					setColAfterExpand();
				}
			}
		}
		
		/**
		 * Null becomes an empty string with no span; other text is drawn black.
		 */
		private SpannableString setSpannableString(String str)
		{
			SpannableString ss;
			if (str == null) {
				ss = new SpannableString("");
			} else {
				ss = new SpannableString(str);
				ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			return ss;
		}
	}
}
