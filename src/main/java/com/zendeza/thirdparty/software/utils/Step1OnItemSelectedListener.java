/*
 * Reacts to the step-1 search-type spinner and rebuilds the step-2 panel for the type that was
 * picked. On a changed position it resets which panels show, fills the step-2 spinners from
 * DBOperator queries, and attaches a Step2OnItemSelectedListener to each spinner with its default
 * position, type and block number. Choices are shared with later steps through GlobalResource
 * static fields. The context must be a FrontPage whose application object is a GlobalResource, and
 * its layout must already hold the looked-up views, because the constructor binds them at once.
 */
package com.zendeza.thirdparty.software.utils;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class Step1OnItemSelectedListener implements AdapterView.OnItemSelectedListener{

	private FrontPage mContext;
	/**
	 * Starting at -1 makes the first callback, even for position 0, run the full handling.
	 */
	private int mCurrentPosition = -1;
	private GlobalResource mGlobalResource;

	private DBOperator mDBOperator;
	private FrameLayout mFrameLayout, mFrameLayout_HelpButton, mFrameLayout_LinkPcSelectorButton;
	private LinearLayout mLinearLayout_Step2, mLinearLayout_Result, mLinearLayout_Step2_Block3;
	private TextView mTxt_Step2Block1Title, mTxt_Step2Block2Title, mTxt_Step2Block3Title;
	private TextView mTextView_Remarks, mTextView_Yremark;
	private LinearLayout mLinearLayout_Step2_Block2, mLLayout_Y2Remark;
	private Spinner mSpn_Step2Block1Spinner, mSpn_Step2Block2Spinner;
	/**
	 * Each row is a String[] whose index 1 is the spinner label. In manufacturer rows, index 3
	 * holds the "Y" default flag.
	 */
	private ArrayList<String[]>  VMSManufacturer, Manufacturer, ACTiCameraModel;

	public Step1OnItemSelectedListener(Context context) {
		mContext = (FrontPage) context;
		// This cast requires the app's Application class to be GlobalResource.
		mGlobalResource = (GlobalResource) mContext.getApplicationContext();
		mDBOperator = new DBOperator(mContext);
		mLinearLayout_Result = (LinearLayout) mContext.findViewById(R.id.linearLayout_Result);
		mLinearLayout_Step2_Block3 = (LinearLayout) mContext.findViewById(R.id.linearLayout_Step2_Block3);
		setViewMapping();
	}

	private void setViewMapping() {
		mLinearLayout_Step2 = (LinearLayout) mContext.findViewById(R.id.linearLayout_Step2);
		mTextView_Remarks = (TextView) mContext.findViewById(R.id.textView_ResultRemarks);
		mTextView_Yremark = (TextView) mContext.findViewById(R.id.textView_Yremark);
		// This uses the same id as mLinearLayout_Step2_Block3, so both fields point to one view
		// and a visibility change through either one affects it.
		mLinearLayout_Step2_Block2 = (LinearLayout) mContext.findViewById(R.id.linearLayout_Step2_Block3);
		mFrameLayout = (FrameLayout) mContext.findViewById(R.id.frameLayout_button);
		mFrameLayout_LinkPcSelectorButton = (FrameLayout) mContext.findViewById(R.id.frameLayout_button_pcselector);
		mFrameLayout_HelpButton = (FrameLayout) mContext.findViewById(R.id.frameLayout_HelpButton);
		mTxt_Step2Block1Title = (TextView) mContext.findViewById(R.id.textView_Step2_Block1_Title1);
		mTxt_Step2Block2Title = (TextView) mContext.findViewById(R.id.textView_Step2_Block2_Title2);
		mTxt_Step2Block3Title = (TextView) mContext.findViewById(R.id.textView_Step2_Block3_Title3);
		mSpn_Step2Block1Spinner = (Spinner) mContext.findViewById(R.id.spinner_Step2_Block1);
        mSpn_Step2Block2Spinner = (Spinner) mContext.findViewById(R.id.spinner_Step2_Block2);
        mLLayout_Y2Remark = (LinearLayout) mContext.findViewById(R.id.linear_Y2remark);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selecting the same position again is ignored, so the step-2 spinners and their listeners
		// are not rebuilt.
		if (mCurrentPosition != position) {
			// This runs before the switch. Positions 0 and 3 leave the shared block as it is.
			setTypeView(position);
			switch (position) {
			case 0:// nothing selected
				setViewInvisible();
				break;
			case 1:// by manufacturer
				setStep2InSearchType1();
				setViewVisibleInType();
				break;
			case 2:// by ACTi products
				setStep2InSearchType2();
				setViewVisibleInType();
				break;
			case 3:// by ACTi VMS products
				setStep2InSearchType3();
				setViewVisibleInType();
				break;
			default:
				break;
			}
			mCurrentPosition = position;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@SuppressLint("CutPasteId")
	private void setTypeView(int type) {
		switch (type) {
		case 1:
			mLinearLayout_Step2_Block2.setVisibility(View.VISIBLE);
			break;
		case 2:
			mLinearLayout_Step2_Block3.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void setStep2InSearchType1() {
		// All three type-1 flags are cleared so later steps start with nothing chosen.
		GlobalResource.isType1ManufacturerSelected = false;
		GlobalResource.isType1ProductSelected = false;
		GlobalResource.isType1VersionSelected = false;
        mLinearLayout_Step2_Block2.setVisibility(View.VISIBLE);
		mLinearLayout_Result.setVisibility(View.INVISIBLE);

		mTxt_Step2Block1Title.setText(mContext.getResources().getString(R.string.Manufacturer));
		mTxt_Step2Block2Title.setText(mContext.getResources().getString(R.string.Product));

		Manufacturer = mDBOperator.getManufacturer();

        int flagged = mGlobalResource.whereIsY(Manufacturer, 3);
        // Manufacturer row i stands at position i+1; with no row flagged the prompt stays selected.
        int defaultBlock1 = flagged < Manufacturer.size() && "Y".equals(Manufacturer.get(flagged)[3]) ? flagged + 1 : 0;

		ArrayList<String> setListManufacturer = new ArrayList<String>();
		// This prompt at position 0 is why every data row is shifted by one position.
		setListManufacturer.add(mContext.getResources().getString(R.string.SpinnerSelect));
		
		for (String[] str : Manufacturer)
			setListManufacturer.add(str[1]);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>
		(mContext,android.R.layout.simple_spinner_dropdown_item,setListManufacturer);
		mSpn_Step2Block1Spinner.setAdapter(adapter);
        mSpn_Step2Block1Spinner.setSelection(defaultBlock1);
		// The listener arguments are the default position, search type 1, block 1, and the rows
		// that spinner positions map to.
		mSpn_Step2Block1Spinner.setOnItemSelectedListener(new Step2OnItemSelectedListener(mContext, defaultBlock1, 1, 1, Manufacturer));
	}

	private void setStep2InSearchType2() {

        // Type 2 starts with the product choice flagged and the VMS manufacturer not yet chosen.
        GlobalResource.isType2VMSManufacturerSelected = false;
        GlobalResource.isType2ACTiProductsSelected = true;


		mLinearLayout_Step2_Block3.setVisibility(View.INVISIBLE);
		mLinearLayout_Result.setVisibility(View.INVISIBLE);

		mTxt_Step2Block1Title.setText(mContext.getResources().getString(R.string.ACTiProducts));
		mTxt_Step2Block2Title.setText(mContext.getResources().getString(R.string.VMSManufacturer));
    /*
     *	To set adapter and listener of 1st joined spinner
     */
		ACTiCameraModel = mDBOperator.getACTiProducts();
        // Type 2 has no flagged default, so both spinners open on the prompt.
        int defaultBlock1 = 0;

		ArrayList<String> setListACTiCameraModel = new ArrayList<String>();
		setListACTiCameraModel.add(mContext.getResources().getString(R.string.SpinnerItem_ACTiProducts_Model));
		
		for (String[] str : ACTiCameraModel)
			setListACTiCameraModel.add(str[1]);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>
		(mContext,android.R.layout.simple_spinner_dropdown_item,setListACTiCameraModel);
		mSpn_Step2Block1Spinner.setAdapter(adapter1);
        mSpn_Step2Block1Spinner.setSelection(defaultBlock1);
		mSpn_Step2Block1Spinner.setOnItemSelectedListener(
				new Step2OnItemSelectedListener(mContext, defaultBlock1, 2, 1, ACTiCameraModel));
    /*
     *	To set adapter and listener of 2nd joined spinner
     */
		VMSManufacturer = mDBOperator.getVMSManufacturer();
        int defaultBlock2 = 0;

		ArrayList<String> setListVMSManufacturer = new ArrayList<String>();
		setListVMSManufacturer.add(mContext.getResources().getString(R.string.SpinnerSelect));
		
		for (String[] str : VMSManufacturer)
			setListVMSManufacturer.add(str[1]);

		// The "All" entry follows the rows. For example, four manufacturers sit at positions 1 to
		// 4 and "All" at position 5.
		setListVMSManufacturer.add(mContext.getResources().getString(R.string.SpinnerItem_VMSManufacturer_All));

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>
		(mContext,android.R.layout.simple_spinner_dropdown_item,setListVMSManufacturer);
		mSpn_Step2Block2Spinner.setAdapter(adapter2);
        mSpn_Step2Block2Spinner.setSelection(defaultBlock2);
		mSpn_Step2Block2Spinner.setOnItemSelectedListener(
				new Step2OnItemSelectedListener(mContext, defaultBlock2, 2, 2, VMSManufacturer));
	}
	private void setStep2InSearchType3() {

		// Type 3 adds no prompt item, so spinner positions equal list indices.
		ArrayList<Type3Data> actiVMSProductList = mDBOperator.getACTiVMSProducts();
		ArrayList<String> productsList = new ArrayList<String>();
		int defaultBlock1 = 0;

		for(int i = 0; i < actiVMSProductList.size(); i++)
			productsList.add(actiVMSProductList.get(i).ModelName);

		ArrayAdapter<String> productAdapter = 
				new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, productsList);
		productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		/*for pre-selected */
		for(int i = 0; i < actiVMSProductList.size(); i++)
			if(actiVMSProductList.get(i).isCDPDefault != null
                    && actiVMSProductList.get(i).isCDPDefault.contains("Y"))
                defaultBlock1 = i;

		// The default product is recorded before the user picks anything. An empty product list
		// makes get(0) throw IndexOutOfBoundsException.
		GlobalResource.Type3VMSProductId = actiVMSProductList.get(defaultBlock1).RecordId;

		// This is the same view as mLinearLayout_Step2_Block3, so the version block is shown.
		mLinearLayout_Step2_Block2.setVisibility(View.VISIBLE);
		mLinearLayout_Result.setVisibility(View.INVISIBLE);

		mTxt_Step2Block1Title.setText("ACTi VMS " + mContext.getResources().getString(R.string.Product));
		mTxt_Step2Block2Title.setText(mContext.getResources().getString(R.string.Version));
		mTxt_Step2Block3Title.setText("VMS " + mContext.getResources().getString(R.string.Manufacturer));

		mSpn_Step2Block1Spinner.setAdapter(productAdapter);
		mSpn_Step2Block1Spinner.setSelection(defaultBlock1);
		// This constructor form takes no default position, unlike the type-1 and type-2 calls.
		mSpn_Step2Block1Spinner.setOnItemSelectedListener(new Step2OnItemSelectedListener(mContext, 3, 1, actiVMSProductList));
	}
	
	/**
	 * This hides the whole step-2 container along with the result, remarks and button areas, which
	 * is used when the prompt is selected.
	 */
	private void setViewInvisible() {
		mLinearLayout_Step2.setVisibility(View.INVISIBLE);
		mLinearLayout_Result.setVisibility(View.INVISIBLE);
		mTextView_Remarks.setVisibility(View.INVISIBLE);
		mTextView_Yremark.setVisibility(View.GONE);
		mLLayout_Y2Remark.setVisibility(View.GONE);
		mFrameLayout.setVisibility(View.GONE);
		mFrameLayout_HelpButton.setVisibility(View.GONE);
		mFrameLayout_LinkPcSelectorButton.setVisibility(View.GONE);
	}

	/**
	 * This matches setViewInvisible except that the step-2 container is shown.
	 */
	private void setViewVisibleInType() {
		mLinearLayout_Step2.setVisibility(View.VISIBLE);
		mLinearLayout_Result.setVisibility(View.INVISIBLE);
		mTextView_Remarks.setVisibility(View.INVISIBLE);
		mTextView_Yremark.setVisibility(View.GONE);
		mLLayout_Y2Remark.setVisibility(View.GONE);
		mFrameLayout.setVisibility(View.GONE);
		mFrameLayout_HelpButton.setVisibility(View.GONE);
		mFrameLayout_LinkPcSelectorButton.setVisibility(View.GONE);
	}
}
