/*
 * Reacts to choices in a cascade of up to three step-2 spinners on the FrontPage screen, looks up
 * matching integration rows through DBOperator, and fills the result table and remark text. Each
 * instance is bound to one type (1 to 3) and one spinner block. A choice in an earlier block
 * rebuilds the next spinner's adapter and attaches a fresh instance of this listener carrying that
 * spinner's own rows. Selection state passes between instances through static fields on
 * GlobalResource. Once enough is chosen, the type's table method queries DBOperator and hands the
 * rows to ShowListView, substituting a single "No Integration Yet" row when nothing is available.
 * Constructors must run setParameter before setView, since setView sizes the remark views from the
 * width it computes.
 */
package com.zendeza.thirdparty.software.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeza.thirdparty.software.activity.FrontPage;
import com.zendeza.thirdparty.software.settings.GlobalResource;
import com.zendeza.thirdparty.software.sqlite.DBOperator;
import com.zendeza.thirdparty.software.utils.data.Type3Data;
import com.zendeza.thirdpartysoftwareintegrationvalidator.R;

import java.util.ArrayList;

/**
 * Listener for one step-2 spinner: the pair nType and nBlock picks which branch of the type
 * handlers runs, and each instance reads rows only from the list its constructor received.
 */
public class Step2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private Context mContext;

	/**
	 * mCurrentPosition starts at -1, so the first selection an instance receives is always
	 * handled, even index 0; nType is 1 to 3, and nBlock names the spinner 1 to 3 within that
	 * type.
	 */
	private int nType, nBlock, mCurrentPosition = -1;
	private GlobalResource mGlobalResource;
	/**
	 * Rows from DBOperator for the String[] constructor; column 0 holds the record id that the
	 * type 1 and type 2 handlers parse as an int.
	 */
	private ArrayList<String[]> mData;
	private DBOperator mDBOperator;
	private TextView mTextViewRemarks, mTextViewTitleResult, mTextViewYremark, mTextViewY2Remark;
	private LinearLayout mLinearLayout_Result, mLinearLayout_ResultTable, mLLayout_Y2Remark;
	private FrameLayout mFrameLayout_Button, mFrameLayout_LinkPcSelectorButton, mFrameLayout_HelpButton;
	/**
	 * Kept from the latest type 1 manufacturer and product lookups; each list is handed to the
	 * listener built for the next spinner.
	 */
	private ArrayList<String[]> productList, versionList;

	private Spinner mSpn_Step2Block1Spinner, mSpn_Step2Block2Spinner, mSpn_Step2Block3Spinner;

	private int nYremarkWidth;

	/**
	 * Set only by the Type3Data constructor and read only by the type 3 handler; for the other
	 * types it stays null.
	 */
	ArrayList<Type3Data> mDataList;

	/**
	 * Requires mContext to be a FrontPage and its application to be a GlobalResource, otherwise
	 * the casts throw ClassCastException. Because the constructor calls setView, building any
	 * instance hides the result layout until a table is drawn again.
	 */
	public Step2OnItemSelectedListener(Context context, int defaultValue,
			int nType, int nBlock, ArrayList<String[]> data) {
		this.mContext = context;
		this.mGlobalResource = (GlobalResource) mContext
				.getApplicationContext();
		this.mDBOperator = new DBOperator(mContext);

		this.nType = nType;
		this.nBlock = nBlock;
		this.mData = data;

		// setParameter must come first: setView sizes both remark views with nYremarkWidth, which
		// would still be 0 otherwise.
		setParameter();
		setView();
	}

	/**
	 * Same setup as the other constructor, for type 3, whose rows arrive as Type3Data objects
	 * instead of string arrays.
	 */
	public Step2OnItemSelectedListener(Context context, int type,
			int block, ArrayList<Type3Data> dataList) {
		this.mContext = context;
		this.mGlobalResource = (GlobalResource) mContext
				.getApplicationContext();
		this.mDBOperator = new DBOperator(mContext);

		this.nType = type;
		this.nBlock = block;
		this.mDataList = dataList;

		setParameter();
		setView();
	}

	private void setParameter() {
		int nStep1LayoutWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.step1_layout_width);
		int nStep2LayoutWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.step2_layout_width);
		int nStep2LayoutMarginLeft = mContext.getResources()
				.getDimensionPixelSize(R.dimen.step2_layout_margin_left);

		// The remark text spans both step columns and the gap between them; with, say, 200, 300
		// and 20 pixels, the width is 520.
		nYremarkWidth = nStep1LayoutWidth + nStep2LayoutWidth
				+ nStep2LayoutMarginLeft;

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int index, long id) {
		// Skips a repeat report of the index already handled, so the database lookups and adapter
		// rebuilds below don't run twice for one choice; a type outside 1 to 3 matches no case and
		// only records the index.
		if (mCurrentPosition != index) {

			switch (nType) {
			case 1:
				setType1Block(parent, nBlock, index);
				break;
			case 2:
				setType2Block(parent, nBlock, index);
				break;
			case 3:
				setType3Block(parent, nBlock, index);
				break;
			}
			mCurrentPosition = index;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Caches every view this listener touches from the FrontPage layout; the result layout starts
	 * INVISIBLE, so it keeps its space while empty.
	 */
	@SuppressLint("CutPasteId")
	private void setView() {
		mLinearLayout_Result = (LinearLayout) ((FrontPage) mContext)
				.findViewById(R.id.linearLayout_Result);
		mLinearLayout_Result.setVisibility(View.INVISIBLE);
		mLinearLayout_ResultTable = (LinearLayout) ((FrontPage) mContext)
				.findViewById(R.id.linearLayout_ResultTable);
		mFrameLayout_Button = (FrameLayout) ((FrontPage) mContext)
				.findViewById(R.id.frameLayout_button);
		mFrameLayout_LinkPcSelectorButton = (FrameLayout) ((FrontPage) mContext)
				.findViewById(R.id.frameLayout_button_pcselector);
		mFrameLayout_HelpButton = (FrameLayout) ((FrontPage) mContext).findViewById(R.id.frameLayout_HelpButton);
		mSpn_Step2Block1Spinner = (Spinner) ((FrontPage) mContext)
				.findViewById(R.id.spinner_Step2_Block1);
		mSpn_Step2Block2Spinner = (Spinner) ((FrontPage) mContext)
				.findViewById(R.id.spinner_Step2_Block2);
		mSpn_Step2Block3Spinner = (Spinner) ((FrontPage) mContext)
				.findViewById(R.id.spinner_Step2_Block3);
		mTextViewTitleResult = (TextView) ((FrontPage) mContext)
				.findViewById(R.id.textView_Title_Result);

		mTextViewRemarks = (TextView) ((FrontPage) mContext)
				.findViewById(R.id.textView_ResultRemarks);
		mTextViewYremark = (TextView) ((FrontPage) mContext)
				.findViewById(R.id.textView_Yremark);
		mTextViewYremark.setWidth(nYremarkWidth);
		mLLayout_Y2Remark = (LinearLayout) ((FrontPage) mContext)
				.findViewById(R.id.linear_Y2remark);
		mTextViewY2Remark = (TextView) ((FrontPage) mContext)
				.findViewById(R.id.textView_Y2remark);
		mTextViewY2Remark.setWidth(nYremarkWidth);

		// The result heading is bold and dark red across its whole length.
		String strResult = mContext.getResources().getString(R.string.Result);
		SpannableString spanStrResult = new SpannableString(strResult);
		spanStrResult.setSpan(new StyleSpan(Typeface.BOLD), 0,
				strResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStrResult.setSpan(new ForegroundColorSpan(Color.rgb(0x5d, 0x00,
				0x00)), 0, strResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTextViewTitleResult.setText(spanStrResult);

	}

	// //////////////////////////////////////////////////////////////////TYPE1////////////////////////////////////////////////////////////////////////////////
	private void setType1Block(AdapterView<?> parent, int block, int index) {
		// Type 1 cascades manufacturer, product, version. Block 1 has a placeholder at index 0, so
		// its rows are offset by one: index 3 reads mData row 2. Blocks 2 and 3 have no
		// placeholder and read mData at the same index. The three static flags record how far the
		// cascade has got.
		ArrayList<String> setListProducts;
		String strProductName;
		switch (block) {
		case 1:
			// Choosing the placeholder clears all three flags and reduces both later spinners to a
			// single no-data entry.
			if (index == 0) {
				GlobalResource.isType1ManufacturerSelected = false;
				GlobalResource.isType1ProductSelected = false;
				GlobalResource.isType1VersionSelected = false;
				setAllResultBlockInvisible();
				setNoData4Type1Spinner2();
				setNoData4Type1Spinner3();
			} else {
				GlobalResource.strResultTitleManufacturer = parent
						.getItemAtPosition(index).toString();
				GlobalResource.type1BrandID = Integer.parseInt(mData
						.get(index - 1)[0]);
				// the product and version picked under the previous manufacturer no longer apply
				GlobalResource.isType1ProductSelected = false;
				GlobalResource.isType1VersionSelected = false;

				// Column 2 of each product row gives the spinner label, and column 0 the id that
				// block 2 reads back through the new listener's mData.
				productList = mDBOperator
						.getProduct(GlobalResource.type1BrandID);
				if (productList.size() == 0) {
					// nothing to pick under this manufacturer, so no table either
					GlobalResource.isType1ManufacturerSelected = false;
					setAllResultBlockInvisible();
					setNoData4Type1Spinner2();
					setNoData4Type1Spinner3();
				} else {
					setListProducts = new ArrayList<String>();
					for (String[] product : productList) {
						strProductName = product[2];
						setListProducts.add(strProductName);
					}
					// whereIsY's result becomes the product spinner's starting position.
					int nDefaultBlock2 = mGlobalResource.whereIsY(productList, 4);

					ArrayAdapter<String> spnAdapter2 = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_dropdown_item,
							setListProducts);
					mSpn_Step2Block2Spinner.setAdapter(spnAdapter2);
					mSpn_Step2Block2Spinner.setSelection(nDefaultBlock2);
					// The new listener carries productList as its data, so block 2 indexes match
					// this adapter; since it starts at -1, it handles the spinner's first reported
					// selection.
					mSpn_Step2Block2Spinner
							.setOnItemSelectedListener(new Step2OnItemSelectedListener(
									mContext, nDefaultBlock2, 1, 2, productList));
					// Set only after the product spinner is filled, so block 2 knows the rows it
					// reads belong to the current manufacturer.
					GlobalResource.isType1ManufacturerSelected = true;

				}

			}
			break;
		case 2:
			// Without a manufacturer the product spinner holds only the no-data entry, so the
			// version list is cleared and the product flag dropped.
			if (GlobalResource.isType1ManufacturerSelected) {

				GlobalResource.type1ProductID = Integer.parseInt(mData
						.get(index)[0]);
				GlobalResource.strResultTitleProduct = parent
						.getItemAtPosition(index).toString();
				GlobalResource.isType1ProductSelected = true;
				GlobalResource.isType1VersionSelected = false;

				versionList = mDBOperator
						.getVersion(GlobalResource.type1ProductID);
				// An empty version list leaves isType1ProductSelected true but the version flag
				// false, so no table is drawn.
				if (versionList.size() == 0) {
					setNoData4Type1Spinner3();
				} else {
					setListProducts = new ArrayList<String>();
					for (String[] version : versionList) {
						strProductName = version[2];
						setListProducts.add(strProductName);
					}
					int nDefaultBlock3 = mGlobalResource.whereIsY(versionList, 5);

					ArrayAdapter<String> spnAdapter2 = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_dropdown_item,
							setListProducts);
					mSpn_Step2Block3Spinner.setAdapter(spnAdapter2);
					mSpn_Step2Block3Spinner.setSelection(nDefaultBlock3);
					mSpn_Step2Block3Spinner
							.setOnItemSelectedListener(new Step2OnItemSelectedListener(
									mContext, nDefaultBlock3, 1, 3, versionList));
					// Leaves the switch just as the break after the if would.
					break;
				}
			} else {
				setNoData4Type1Spinner3();
				GlobalResource.isType1ProductSelected = false;
			}

			break;
		case 3:

			// Version choices count only while a product is chosen; otherwise the version spinner
			// is reset to the no-data entry.
			if (GlobalResource.isType1ProductSelected) {
				GlobalResource.type1VersionID = Integer.parseInt(mData
						.get(index)[0]);
				GlobalResource.strResultTitleVersion = parent
						.getItemAtPosition(index).toString();
				GlobalResource.isType1VersionSelected = true;
			} else {
				setNoData4Type1Spinner3();
			}
			break;
		}
		// Runs after every type 1 choice; nothing is drawn until all three flags are set.
		setType1Table();
	}

	/**
	 * Replaces the product spinner's adapter with one no-data entry; its listener is left in
	 * place.
	 */
	private void setNoData4Type1Spinner2() {
		ArrayList<String> setListProduct = new ArrayList<String>();
		setListProduct.add(mContext.getResources().getString(
				R.string.Spinner_NoData));
		ArrayAdapter<String> spnAdapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_dropdown_item, setListProduct);
		mSpn_Step2Block2Spinner.setAdapter(spnAdapter2);
	}

	/**
	 * Replaces the version spinner's adapter with one no-data entry, as for the product spinner.
	 */
	private void setNoData4Type1Spinner3() {
		ArrayList<String> setListVersion = new ArrayList<String>();
		setListVersion.add(mContext.getResources().getString(
				R.string.Spinner_NoData));
		ArrayAdapter<String> spnAdapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_dropdown_item, setListVersion);

		mSpn_Step2Block3Spinner.setAdapter(spnAdapter2);
	}

	/**
	 * Type 2 pairs a product from block 1 with a VMS manufacturer from block 2. Both spinners have
	 * a placeholder at position 0, so mData row n sits at position n + 1.
	 */
	private void setType2Block(AdapterView<?> parent, int block, int position) {
		switch (block) {
		case 1:
			if (position == 0) {
				setAllResultBlockInvisible();
				GlobalResource.isType2ACTiProductsSelected = false;
			} else {
				GlobalResource.strResultTitleProduct = parent
						.getItemAtPosition(position).toString();

				GlobalResource.type2ACTiProductsID = Integer.parseInt(mData
						.get(position - 1)[0]);
				GlobalResource.isType2ACTiProductsSelected = true;
			}
			break;
		case 2:
			// Reset on every block 2 choice, so picking a single manufacturer after the all entry
			// does not keep the all flag.
			GlobalResource.isAll = false;
			if (position == 0) {
				setAllResultBlockInvisible();
				GlobalResource.isType2VMSManufacturerSelected = false;
			} else {
				// The last item stands for all manufacturers
				if (position == parent.getCount() - 1) {
					GlobalResource.isAll = true;
					GlobalResource.type2VMSManufacturerID = 0;
				} else {
					// With a placeholder, three rows and the all entry, the spinner has five
					// items: position 4 means all, and position 2 reads mData row 1.
					GlobalResource.type2VMSManufacturerID = Integer
							.parseInt(mData.get(position - 1)[0]);
				}
				GlobalResource.isType2VMSManufacturerSelected = true;
			}
			break;
		}
		// Draws only once both flags are true; choosing a placeholder has already hidden the
		// result blocks.
		setType2Table();
	}

	// ///////////////////////////////////////////////////////////////////////TYPE////////////////////////////////////////////////////////

	private void setType3Block(AdapterView<?> parent, int block, int index) {
		// Type 3 runs VMS product in block 1, version in block 2, then manufacturer in block 3.
		// Blocks 1 and 2 have no placeholder, so index maps straight into mDataList; block 3 has
		// one at position 0.
		switch (block) {
		case 1:
			GlobalResource.Type3VMSProductId = mDataList.get(index).RecordId;
			GlobalResource.strResultTitleProduct = mSpn_Step2Block1Spinner.getSelectedItem().toString();

			ArrayList<Type3Data> data = mDBOperator.getVMSVersionDataList(GlobalResource.Type3VMSProductId);
			// The last version whose isCDPDefault contains "Y" wins, since the loop keeps
			// overwriting: with flags null, "Y", "N", "Y", the start position is 3, and with no
			// match it stays 0.
			int defaultselected = 0;
			
			for (int i = 0; i < data.size(); i++) {
				String cdpDefault = data.get(i).isCDPDefault;
				if (cdpDefault != null && cdpDefault.contains("Y")) {
					defaultselected = i;
				}
			}

			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < data.size(); i++) {
				list.add(data.get(i).VersionName);
			}

			ArrayAdapter<String> versionAdapter = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_item, list);
			versionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpn_Step2Block2Spinner.setAdapter(versionAdapter);
			mSpn_Step2Block2Spinner.setSelection(defaultselected);
			// The version listener gets data, so its index matches the list just built.
			mSpn_Step2Block2Spinner
			.setOnItemSelectedListener(new Step2OnItemSelectedListener(
					mContext, 3, 2, data));

			// The manufacturer list depends on the product, so it is rebuilt here. Position 0 gets
			// "No Data" when the list is empty, or the select prompt otherwise, which
			// setType3Table checks.
			ArrayList<Type3Data> dataList = mDBOperator.getVMSManufacturer(GlobalResource.Type3VMSProductId);
			ArrayList<String> manufacturerlist = new ArrayList<String>();
			for (int i = 0; i < dataList.size(); i++) {
				manufacturerlist.add(dataList.get(i).ManuName);
			}
			if (dataList.size() == 0) {
				manufacturerlist.add(0, "No Data");
			} else { 
				manufacturerlist.add(
						0,
						mContext.getResources()
								.getString(R.string.SpinnerSelect));
			}
			ArrayAdapter<String> manufacturerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, manufacturerlist);
			manufacturerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpn_Step2Block3Spinner.setAdapter(manufacturerAdapter);
			// dataList itself has no placeholder row, which is why block 3 reads index - 1.
			mSpn_Step2Block3Spinner.setOnItemSelectedListener(new Step2OnItemSelectedListener(mContext, 3, 3, dataList));
			break;
		case 2:
			GlobalResource.Type3VersionId = mDataList.get(index).RecordId;
			GlobalResource.strResultTitleVersion = mSpn_Step2Block2Spinner.getSelectedItem().toString();
			break;
		case 3:
			// The manufacturer title is the same constant for every type 3 choice.
			GlobalResource.strResultTitleManufacturer = "ACTi";
			if (index > 0) {
				GlobalResource.Type3VMSManufacturerId = mDataList.get(index - 1).RecordId;
			} else {
				// Position 0 clears the id, so setType3Table falls through to the no-data row
				// unless the entry there is the select prompt.
				GlobalResource.Type3VMSManufacturerId = "";
			}
			break;
		}
		setType3Table();
	}

	/**
	 * Queries type 1 results by version id once manufacturer, product and version are all chosen.
	 * An empty answer becomes a single 13-field filler row flagged as no result. If any flag is
	 * false, it returns without changing what is on screen.
	 */
	private void setType1Table() {
		boolean isNoResult = false;
		if (GlobalResource.isType1ManufacturerSelected) {
			if (GlobalResource.isType1ProductSelected) {
				if (GlobalResource.isType1VersionSelected) {
					ArrayList<String[]> listResult = mDBOperator
							.getResultFromType1(""
									+ GlobalResource.type1VersionID);
					if (listResult.size() == 0) {
						String[] result = { "No Data", "Undefined",
								"     No Integration Yet     ", "", "", "", "",
								"", "", "", "Y", "", "" };
						listResult.add(result);
						isNoResult = true;
					}
					setTableResult(listResult, isNoResult);
				}
			}
		}
	}

	/**
	 * Queries type 2 by product id, manufacturer id and isAll. An empty answer becomes a 17-field
	 * filler row whose first field is the text currently shown in the block 2 spinner.
	 */
	private void setType2Table() {
		boolean isNoResult = false;
		if (GlobalResource.isType2ACTiProductsSelected) {
			if (GlobalResource.isType2VMSManufacturerSelected) {
				ArrayList<String[]> listResult = mDBOperator.getResultFromType2(
						GlobalResource.type2ACTiProductsID,
						GlobalResource.type2VMSManufacturerID,
						GlobalResource.isAll);
				if (listResult.size() == 0) {
					String[] result = { mSpn_Step2Block2Spinner
							.getSelectedItem().toString(), "Undefined",
							"Undefined", "Undefined",
							"     No Integration Yet     ", "", "", "", "", "",
							"", "", "", "Y", "", "", "" };
					listResult.add(result);
					isNoResult = true;
				}
				setTableResult(listResult, isNoResult);
			}
		}
	}

	/**
	 * Hides results while block 3 shows the select prompt at position 0. Otherwise it queries only
	 * when the product, version and manufacturer ids are all non-empty, and uses a 16-field filler
	 * row in every other case, including the "No Data" entry of an empty manufacturer list.
	 */
	private void setType3Table() {
		boolean isNoResult = false;
		if (mSpn_Step2Block3Spinner.getSelectedItemPosition() == 0 && mSpn_Step2Block3Spinner.getSelectedItem().toString().contains(
				mContext.getResources().getString(R.string.SpinnerSelect))) {
			setAllResultBlockInvisible();
		} else {
			ArrayList<String[]> listResult;
			// These static ids must be non-null here, since isEmpty is called on each.
			if (!GlobalResource.Type3VMSProductId.isEmpty() && !GlobalResource.Type3VersionId.isEmpty() && !GlobalResource.Type3VMSManufacturerId.isEmpty()) {
				listResult = mDBOperator.getResultFromType3(
						GlobalResource.Type3VMSProductId,
						GlobalResource.Type3VersionId,
						GlobalResource.Type3VMSManufacturerId);
			} else {
				listResult = new ArrayList<String[]>();
				String[] result = { "No Data", "Undefined", "Undefined",
						"     No Integration Yet     ", "", "", "", "", "", "",
						"", "", "", "Y", "", "" };
				listResult.add(result);
				isNoResult = true;
			}
			setTableResult(listResult, isNoResult);
		}

	}

	/**
	 * Both branches make the result layout visible and hand the rows to ShowListView with nType. A
	 * no-result call hides the remarks and action buttons and shows the help button. A real result
	 * does the reverse and also shows the result table layout, which the no-result branch leaves
	 * as it was.
	 */
	private void setTableResult(ArrayList<String[]> listResult,
			boolean isNoResult) {
		mLinearLayout_Result.setVisibility(View.VISIBLE);
		if (isNoResult) {
			new ShowListView((FrontPage) mContext, nType, listResult);
			setRemarksContent(false);
			mTextViewRemarks.setVisibility(View.GONE);
			mTextViewYremark.setVisibility(View.GONE);
			mFrameLayout_Button.setVisibility(View.GONE);
			mFrameLayout_LinkPcSelectorButton.setVisibility(View.GONE);
			mTextViewYremark.setVisibility(View.GONE);
			mLLayout_Y2Remark.setVisibility(View.GONE);
			mFrameLayout_HelpButton.setVisibility(View.VISIBLE);
		} else {
			new ShowListView((FrontPage) mContext, nType, listResult);
			setRemarksContent(false);
			mTextViewRemarks.setVisibility(View.VISIBLE);
			mTextViewYremark.setVisibility(View.VISIBLE);
			mLinearLayout_ResultTable.setVisibility(View.VISIBLE);
			mFrameLayout_Button.setVisibility(View.VISIBLE);
			mFrameLayout_LinkPcSelectorButton.setVisibility(View.VISIBLE);
			mLLayout_Y2Remark.setVisibility(View.VISIBLE);
			mFrameLayout_HelpButton.setVisibility(View.GONE);

		}
	}

	/**
	 * Builds the remark text under the table. Each branch links the last four characters of the
	 * inquiry string to the Url_HERE address, colours them blue and attaches MyClickableSpan. The
	 * true branch hides the second remark row. The false branch fills and shows both remark views
	 * and appends a note after the inquiry text.
	 */
	private void setRemarksContent(boolean isNoResult) {
		String strRemarks;
		SpannableString spanString;
		if (isNoResult) {
			String strNoResult = mContext.getResources().getString(
					R.string.remarkNoResult);
			String strInquiry = mContext.getResources().getString(
					R.string.RemarkSendInquiry);
			strRemarks = strNoResult + "\n" + strInquiry;
			spanString = new SpannableString(strRemarks);

			// The link covers the last four characters of the inquiry text
			spanString.setSpan(
					new URLSpan(mContext.getResources().getString(R.string.Url_HERE)),
					strRemarks.length() - 4, strRemarks.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(Color.BLUE),
					strRemarks.length() - 4, strRemarks.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new MyClickableSpan(), strRemarks.length() - 4,
					strRemarks.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0,
					strRemarks.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			mLLayout_Y2Remark.setVisibility(View.GONE);
		} else {
			String strYremark = mContext.getResources().getString(R.string.Yremark);
			String strY2remark = mContext.getResources().getString(R.string.Y2remark);

			String strCannotFind = mContext.getResources().getString(R.string.CannotFindTheIntegration);
			String strInquiry = mContext.getResources().getString(R.string.RemarkSendInquiry);
			strRemarks = strCannotFind + "\n" + strInquiry;
			// Taken before the note is appended, so the link stays on the inquiry text: with a
			// 20-character first line and a 30-character inquiry, nLinkEnd is 51 and the link
			// covers 47 to 51.
			int nLinkEnd = strRemarks.length();

			String strNote = mContext.getResources().getString(R.string.remarkNote);
			strRemarks = strRemarks + "\n\n" + strNote;
			spanString = new SpannableString(strRemarks);
			SpannableString strYremarkSpanString = new SpannableString(strYremark);
			SpannableString strY2remarkSpanString = new SpannableString(strY2remark);

			// The link covers the last four characters of the inquiry text
			spanString.setSpan(
					new URLSpan(mContext.getResources().getString(R.string.Url_HERE)),
					nLinkEnd - 4, nLinkEnd,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(Color.BLUE),
					nLinkEnd - 4, nLinkEnd,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new MyClickableSpan(),
					nLinkEnd - 4, nLinkEnd,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, strRemarks.length() - 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			mTextViewYremark.setText(strYremarkSpanString);
			mTextViewY2Remark.setText(strY2remarkSpanString);
			mLLayout_Y2Remark.setVisibility(View.VISIBLE);
		}

		mTextViewRemarks.setText(spanString);
		mTextViewRemarks.setWidth(nYremarkWidth);
		// Without LinkMovementMethod the URL and click spans would not react to taps.
		mTextViewRemarks.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The result layout goes INVISIBLE, so it keeps its place, while the remark rows and both
	 * buttons go GONE; the help button's visibility is not touched.
	 */
	private void setAllResultBlockInvisible() {
		mLinearLayout_Result.setVisibility(View.INVISIBLE);
		mTextViewRemarks.setVisibility(View.INVISIBLE);
		mTextViewYremark.setVisibility(View.GONE);
		mLLayout_Y2Remark.setVisibility(View.GONE);
		mFrameLayout_Button.setVisibility(View.GONE);
		mFrameLayout_LinkPcSelectorButton.setVisibility(View.GONE);
	}

	/**
	 * Laid over the same four characters as the URLSpan; a tap gives the tapped TextView the white
	 * step background.
	 */
	private class MyClickableSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			widget.setBackground(mContext.getResources().getDrawable(
					R.drawable.step_item_background_white));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.RED);
			super.updateDrawState(ds);
		}

	}

}
