package com.zendeza.thirdparty.software.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.zendeza.thirdparty.software.activity.FrontPage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Writes the header rows, then one row per data record, into a single sheet of a new .xls file.
 */
public class ExportToExcel {
	FrontPage mContext;
	File mFile;
	WritableWorkbook mWorkBook;
	WritableSheet mSheet;
	WritableFont mWFont;
	WritableCellFormat mCellFormat_Center_Gray, mCellFormat_Center_Yellow, mCellFormat_VerticalCenter;
	
	ArrayList<String[]> mData;	//table content
	ArrayList<String[]> mRowTitle;	
	String[] mRow1Title;
	String[] mRow2Title;
	String[] mRow3Title;
	
	int[] nMergeCol;
	ArrayList<Integer> mIndexOfShowCol;
	
	private int nCol;
	private int nRows;
	
	/**
	 * rowTitleList needs at least three arrays. The column count comes from the last array and the
	 * header height from the list size, so data rows start right below the headers.
	 */
	public ExportToExcel(FrontPage context, ArrayList<String[]> data
			, ArrayList<String[]> rowTitleList, int[] merge, ArrayList<Integer> indexOfShowCol){
		mContext = context; 
		mData = data;
		mRowTitle = rowTitleList;

		mRow1Title = mRowTitle.get(0);
		mRow2Title = mRowTitle.get(1);
		mRow3Title = mRowTitle.get(2);
		
		this.nMergeCol = merge; 
		this.mIndexOfShowCol = indexOfShowCol;
		this.nCol = rowTitleList.get(mRowTitle.size() - 1).length;
		this.nRows = mRowTitle.size();
	}
	
	/*Write File*/
	@SuppressLint("SimpleDateFormat")
	public void writeFile(){
        /*Create Directory*/
    		File rootDir = new File(Environment.getExternalStorageDirectory() + "/ACTi/Third-Party_Software");
    		if(!rootDir.exists()){
    			rootDir.mkdirs();
    		}
    		
        /*Create file-Name by Date*/
    		SimpleDateFormat sDateFormat = new SimpleDateFormat("MMdd-HHmm");
    		// "HH" is the 24-hour clock, and the name changes at most once a minute. For example,
    		// 14:05 on 3 March gives "0303-1405".
    		String date = sDateFormat.format(new Date());
    		// The date is appended with no separator, giving a path such as
    		// ".../Third-Party_Software/Third-Party_Software0303-1405.xls".
    		mFile = new File(rootDir + "/Third-Party_Software" + date + ".xls");
    		
		// Order matters: formats must exist before the titles use them, and writeExportInExcel
		// writes and closes the workbook, so it must run last.
		try{
			/*Declare Excel*/
			mWorkBook = Workbook.createWorkbook(mFile);
			/*Create the Sheet Title*/
			mSheet = mWorkBook.createSheet("Third-party Software Integration Validator Report", 0);
			mWFont = new WritableFont(WritableFont.ARIAL);
			/*Set the SheetColumn Width*/
			setSheetColumnSize();
			/*Set the CellFormat*/
			setCellFormat();
			/*Set the RowTitle*/
			setRowTitle();
			/*Write the Table*/
			writeExportInExcel();
		}catch (IOException e) {	}		
	}

	/*Write the Content of List in Excel*/
	private void writeExportInExcel() {
		try {
			for(int i = 0; i < mData.size(); i++){
				String[] records = mData.get(i);
					
					for(int j = 0; j < mIndexOfShowCol.size(); j++){
						// Record i goes to sheet row i + nRows, so with 3 header rows record 0
						// lands on row 3. Column j shows records[mIndexOfShowCol.get(j)], so the
						// index list picks which fields appear and in what order.
						Label label = new Label(j, i + nRows, records[mIndexOfShowCol.get(j)].trim(), mCellFormat_VerticalCenter);//寫入表格的值
						mSheet.addCell(label);
						Log.i("Excel", "j = " + j);
					}				
					Log.i("Excel", "i = " + i);
			}
			mWorkBook.write();//寫入表格資訊
			mWorkBook.close();//關閉表格
		}catch (RowsExceededException e) {
			e.printStackTrace();
		}catch (WriteException e) {
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/*Set the Sheet Column Size for each Column*/
	private void setSheetColumnSize() {
		// Widths are set for as many columns as the first record has, so mData must hold at least
		// one record.
		for(int i = 0; i <mData.get(0).length; i++){
			mSheet.setColumnView(i, 13);
		}
	}

	/*Set the Cell Format*/
	private void setCellFormat() {
		try {
			mCellFormat_Center_Gray = new WritableCellFormat(mWFont);
			mCellFormat_Center_Gray.setAlignment(Alignment.CENTRE);//水平對其方式：居中
			mCellFormat_Center_Gray.setVerticalAlignment(VerticalAlignment.CENTRE);//垂直對其方式：居中
			mCellFormat_Center_Gray.setWrap(true);//是否換行：是
			mCellFormat_Center_Gray.setBackground(Colour.GRAY_25);
			mCellFormat_Center_Gray.setBorder(Border.ALL, BorderLineStyle.THIN);//設置框線
			
			mCellFormat_Center_Yellow = new WritableCellFormat(mWFont);
			mCellFormat_Center_Yellow.setAlignment(Alignment.CENTRE);//水平對其方式：居中
			mCellFormat_Center_Yellow.setVerticalAlignment(VerticalAlignment.CENTRE);//垂直對其方式：居中
			mCellFormat_Center_Yellow.setWrap(true);//是否換行：是
			mCellFormat_Center_Yellow.setBackground(Colour.YELLOW2);
			mCellFormat_Center_Yellow.setBorder(Border.ALL, BorderLineStyle.THIN);//設置框線
			
			mCellFormat_VerticalCenter = new WritableCellFormat(mWFont);
			mCellFormat_VerticalCenter.setAlignment(Alignment.LEFT);//水平對其方式：靠左
			mCellFormat_VerticalCenter.setVerticalAlignment(VerticalAlignment.CENTRE);//垂直對其方式：居中
			mCellFormat_VerticalCenter.setWrap(true);//是否換行：是
			mCellFormat_VerticalCenter.setBorder(Border.ALL, BorderLineStyle.THIN);//設置框線
			
		} catch (WriteException e) {
			
		}
	}
	
	/**
	 * Row 0 is a single gray title merged across all nCol columns. In row 1, each mRow2Title[i]
	 * except the last spans nMergeCol[i] columns, starting where the previous group ended.
	 */
	private void setRowTitle() {
		int startPosition;
		Label label, label2;
		try {
			//Create the row 1 title
			mSheet.mergeCells(0, 0, nCol-1, 0);				
			label = new Label(0, 0, mRow1Title[0], mCellFormat_Center_Gray);
			mSheet.addCell(label);
			
			//Add the row 2 title
			startPosition = 0;
			// The last nMergeCol entry is never read. For example, with {2,3,x} and 7 row-3
			// titles, the groups cover columns 0-1 and 2-4, and the last group covers 5-6.
			for (int i = 0; i < nMergeCol.length-1; i++) {
				mSheet.mergeCells(startPosition, 1, startPosition + nMergeCol[i]-1, 1);	//(ST_Col, Row, End Col, Row)				
				label2 = new Label(startPosition, 1, mRow2Title[i], mCellFormat_Center_Gray);
				mSheet.addCell(label2);
				startPosition += nMergeCol[i];
			}
			// The width of the last group comes from the row-3 title count, not from nMergeCol.
			mSheet.mergeCells(startPosition, 1, mRow3Title.length-1, 1);	//For the last column in row 2
			label2 = new Label(startPosition, 1, mRow2Title[mRow2Title.length - 1], mCellFormat_Center_Gray);
			mSheet.addCell(label2);
			
			//Add the row 3 title
			Label label3;
			// Row 2 gets one yellow label per column.
			for (int i = 0; i < mRow3Title.length; i++) {
				label3 = new Label(i, 2, mRow3Title[i], mCellFormat_Center_Yellow);
				mSheet.addCell(label3);
			}
			
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
}
