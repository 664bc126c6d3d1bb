/*
 * Shows a PDF named by the intent extras "path" and "title". The file is copied into the app's
 * cache directory, the copy is loaded into the PDF viewer, and the viewer's page changes update
 * the window title. The static fileFromPath reaches the cache directory through sContext, which
 * onCreate sets before calling display.
 */
package com.beldero.brirenex.velrilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.zuoye.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFViewActivity extends Activity implements OnPageChangeListener
{
	/**
	 * 主要加载pdf文档
	 */
	private PDFView pdfView;
	/**
	 * Page number shown in the title, counted from 1 once onPageChanged has run.
	 */
	private Integer pageNumber = 1;
	private static Context sContext = null;
	private String mPath;
	private String mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// fileFromPath is static and reaches the cache directory through this field, so it must
		// be set before display runs.
		sContext = this;
		setContentView(R.layout.layout_pdfview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		mPath = intent.getStringExtra("path");
		mTitle = intent.getStringExtra("title");
        setTitle(mTitle);
		pdfView = findViewById(R.id.pdfView);
		if (pdfView != null)
			display(mPath, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()){
			case android.R.id.home:{
			finish();
			handled = true;
		}break;
		}
		// Returns false for other items without passing them to the superclass.
		return handled;
	}

	private void display(String path, boolean jumpToFirstPage)
    {
		// Loading always starts at page 0 whatever this flag says.
		if (jumpToFirstPage)
			pageNumber = 0;

		try
		{
			File pdfFile = fileFromPath(path);

			pdfView.fromFile(pdfFile)
			.defaultPage(0)
			.onPageChange(this)
			.load();
		}
		catch (Exception e)
		{
			Toast.makeText(this, "无法打开此pdf", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onPageChanged(int page, int pageCount)
	{
		// page counts from 0, so page 0 of 12 gives a title such as "Report  1/12".
		pageNumber = page + 1;
		setTitle(String.format("%s  %s/%s", mTitle, pageNumber, pageCount));
	}
	public void onBackPressed()
	{
		   super.onBackPressed();
	}

	/**
	 * @param path pdf路径
	 * @description 将PDF文件复制到缓存目录
	 */

	public static File fileFromPath(String path) throws IOException
	{
		// The cache copy is named after the last path segment, so "/docs/a.pdf" becomes
		// "a.pdf-pdfview.pdf", and an earlier copy with that name is overwritten.
		String resFileName = path.substring(path.lastIndexOf("/") + 1);
		
		File outFile = new File(sContext.getCacheDir(), resFileName + "-pdfview.pdf");	
		FileInputStream pdfFile = new FileInputStream(path);	
		PDFViewActivity.copy(pdfFile, outFile);
		return outFile;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, then closes the input, and closes the
	 * output even if closing the input throws.
	 */
	public static void copy(InputStream pdfFile, File outFile) throws IOException
	{		
		OutputStream output = null;
		try
		{						
				output = new FileOutputStream(outFile);
				byte[] buffer = new byte[1024];
				int size = 0;
				while ((size = pdfFile.read(buffer)) != -1)
				{
					output.write(buffer, 0, size);
				}															
		}finally
		{
			if (pdfFile != null)
			{
				try
				{
					pdfFile.close();
				} finally
				{
					if (output != null)
					{
						output.close();
					}
				}
			}
			if (null != output)
			{
				output.close();
			}
		}
		
	}
}
