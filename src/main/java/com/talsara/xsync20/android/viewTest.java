/*
 * Activity that pulls encrypted, compressed pages out of an archive on external storage and shows
 * them in a WebView, timing each extraction. initXSyncThings builds the archive and output paths
 * from the current option and opens the archive, filling the entry map. loadPage relies on that
 * map and output directory. For a page, loadPage extracts the option's shared resources, then the
 * page's HTML and a media entry chosen by the option, and points the WebView at the extracted
 * file. While the view is shown, it then deletes those files. The buttons step the page index and
 * reload, and the spinner switches option and archive and reopens it.
 */
package com.talsara.xsync20.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.talsara.xsync.PerformanceMeasurement;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncContent;
import com.talsara.xsync.core.XSyncZipFile;
import com.talsara.xsync.core.ZipEntry;
import com.talsara.xsync.core.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class viewTest extends Activity {

	Button btnNext = null;
	Button btnPrevious = null;
	WebView testView = null;
	Spinner spnOptSelector = null;
	
	String testName = "viewTest";
	/**
	 * The option picks the resource list, the media entry and the output directory name;
	 * srcContentName is built from its initial value at construction, giving
	 * "viewTest_landscape_enc.zip".
	 */
	viewTestOpt crrViewOpt = viewTestOpt.landscape;
	String srcContentName = testName + "_" + crrViewOpt + "_enc.zip";

	/**
	 * When false, no archive is opened and loadPage only points the WebView at files already in
	 * decOutDir, skipping extraction and deletion.
	 */
	boolean decompNdecryptTest = true;
	
	int crrContentIdx = 1;
	final int maxContentIdx = 10;
	
	String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
	String srcContentPath = null;
	String decOutPath = null;
	String decOutDir = null;

	String deviceKey = null;

	/**
	 * Keyed by entry name inside the archive; initXSyncThings replaces it with the archive's own
	 * map, and decompEntry looks every name up here.
	 */
	HashMap<String, ZipEntry> xsyncContentEntryMap = new HashMap<String, ZipEntry>();		// xsync contents entry
	XSyncContent		xsyncContent =		null;
	XSyncZipFile		xsyncZipContent =	null;
	ZipEntry		crrEntry =			null;
	InputStream				crrStream =			null;
	FileOutputStream		fileOutStream =		null;
	/**
	 * One shared timer serves every measurement, so each startTime is matched by an endTime and
	 * displayResult before the next use.
	 */
	PerformanceMeasurement	speedChecker =		new PerformanceMeasurement();
	
	/*
	extract entry from xsync zip content
	
	@return decompressed size
	 * @throws IOException 
	 */
	int decompEntry(String strEntryName) throws XSyncException, IOException {
		int totalDecompSize = 0;
		byte[] buffer = new byte[1024];
		
		speedChecker.startTime(0);

		// A name absent from the map leaves crrEntry null, and the isDirectory call below then
		// throws NullPointerException.
		crrEntry = xsyncContentEntryMap.get(strEntryName);
		String strOutFilePath = decOutDir + "/" + strEntryName;
		File cnvtEntry = new File(strOutFilePath);
		File cnvtEntryParent = cnvtEntry.getParentFile();
		// Parent folders are made first so that a nested name such as "css/default.css" can be
		// opened for writing.
		if (!cnvtEntryParent.exists()) {
			cnvtEntryParent.mkdirs();
		}
		if (crrEntry.isDirectory() == false) {
			crrStream =	xsyncZipContent.getInputStream(crrEntry, this);
			fileOutStream =	new FileOutputStream(cnvtEntry);
			// Copies in 1024-byte chunks until read returns -1, adding each chunk's length so the
			// return value is the decompressed size.
			for (;;) {
				int	read =	crrStream.read(buffer, 0, 1024);
				if (-1 == read)	break;
				fileOutStream.write(buffer, 0, read);
				totalDecompSize +=	read;
			}
			fileOutStream.close();
			crrStream.close();
			speedChecker.endTime(totalDecompSize);
		}
		else {
			// Directory entries such as "css/" only create the folder, report -1 to the timer and
			// add 0 to the returned size.
			cnvtEntry.mkdir();
			speedChecker.endTime(-1);
		}
		
		speedChecker.displayResult("\t\tdecompEntry: " + strEntryName);
		
		return totalDecompSize;
	}

	void deleteResource() {
		deleteResource(viewTestOpt.textbook);
	}
	void deleteResource(viewTestOpt opt) {
		// Nothing was extracted in this mode, so there is nothing to remove.
		if (decompNdecryptTest == false)	return;
		
		String[] targetResource = getResouce(opt);
		for (String entry : targetResource) {
			File resourceEntryFile = new File(decOutDir + "/" + entry);
			resourceEntryFile.delete();
		}
	}
	
	viewTestOpt getOpt() {
		return crrViewOpt;
	}
	
	String[] getResouce(viewTestOpt opt) {
		String[] resource;
		switch (opt) {
		case textbook:
			resource = textbookResFile;
			break;
		case cartoon:
			resource = cartoonResFile;
			break;
		case audioContent:
			resource = audioContentResFile;
			break;
		case videoContent:
			resource = videoContentResFile;
			break;
		case landscape:
			resource = landscapeResFile;
			break;
		default:
			resource = null;
		}
		
		return resource;
	}
	
	/**
	 * Entry names are relative to the archive root and are mirrored under decOutDir, so an
	 * extracted HTML page can reach them by relative links.
	 */
	String[] textbookResFile = {
			"css/",
			"css/stylesheet.css",
			"css/the_hound_of_the_baskervilles-AAH812.css",
			"images/",
			"images/9780316000000.jpg",
			"images/Moby-Dick_FE_title_page.jpg",
			"images/igp_logo_600.png",
			"images/Conan_doyle.jpg",
			"images/baskervilles_cover_bbeb.jpg"
	};
	
	String[] cartoonResFile = {
			"css/",
			"css/default.css",
			"images/",
			"images/11.jpg",
			"images/12.jpg"
	};
	
	String[] audioContentResFile = {
			"css/",
			"css/default.css",
			"images/",
			"images/11.jpg",
			"images/12.jpg"
	};
	
	String[] videoContentResFile = {
			"css/",
			"css/default.css",
			"images/",
			"images/11.jpg",
			"images/12.jpg"
	};
	
	String[] landscapeResFile = {
			"css/",
			"css/default.css"
	};
	
	void initXSyncThings() throws XSyncException, ZipException, UnsupportedEncodingException {
		// With the landscape option, srcContentPath ends as
		// ".../XSyncTest/viewTest/viewTest_landscape_enc.zip" and decOutDir as
		// ".../XSyncTest/viewTest/viewTest_landscape".
		srcContentPath = externalStorageRoot + "/XSyncTest/" + testName;
		decOutPath = srcContentPath + "/" + testName + "_" + crrViewOpt;
		decOutDir = decOutPath;
		srcContentPath = srcContentPath + "/" + srcContentName;
		File f = new File(decOutPath);
		if (!f.exists())	f.mkdirs();
		// decOutPath ends as the output folder plus "/viewTest_" and the archive name.
		decOutPath = decOutPath + "/" + testName + "_" + srcContentName;

		deviceKey = "dev0123456789";

		if (decompNdecryptTest == true) {
			// The archive is opened with the device key, and its entry map replaces the previous
			// one, so later lookups come from the newly chosen archive.
			xsyncContent =			new XSyncContent(new File(srcContentPath), deviceKey);
			xsyncZipContent =		new XSyncZipFile(xsyncContent, this);
			xsyncContentEntryMap =	xsyncZipContent.getEntries();
		} 
	}

	int loadPage(int pageNum) {
		speedChecker.startTime();
		
		// Page 3 becomes the entry "3.html".
		String srcPageFilePath = String.valueOf(pageNum) + ".html";
		String commonResName = null;
		
		if (decompNdecryptTest == true) {
			try {
				// get common resource
				speedChecker.startTime(0);
				// Resources are extracted again on every load because the cleanup below deletes
				// them after each page.
				int resourceSize = loadResource(crrViewOpt);
				speedChecker.endTime(resourceSize);
				speedChecker.displayResult("\tgetting resources");
				
				// decompress the entry to view
				speedChecker.startTime(0);
				int	pageSize = decompEntry(srcPageFilePath);
				// Cartoon and landscape pages pair with an image numbered like the page; audio and
				// video always use one fixed media file.
				if (viewTestOpt.cartoon == crrViewOpt) {
					commonResName = "images/" +  String.valueOf(pageNum) + ".jpg";
					pageSize += decompEntry(commonResName);
				}
				else if (viewTestOpt.landscape == crrViewOpt) {
					commonResName = "images/" +  String.valueOf(pageNum) + ".jpg";
					pageSize += decompEntry(commonResName);
				}
				else if (viewTestOpt.audioContent == crrViewOpt) {
					commonResName = "audio/" +  "1.mp3";
					pageSize += decompEntry(commonResName);
				}
				else if (viewTestOpt.videoContent == crrViewOpt) {
					commonResName = "video/" +  "1.mp4";
					pageSize += decompEntry(commonResName);
				}
				speedChecker.endTime(pageSize);
				speedChecker.displayResult("\tgetting html");
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XSyncException e) {
				e.printStackTrace();
			}
		}

		// load selected page to webview
		testView.loadUrl("file://" + decOutDir + "/" + srcPageFilePath);
		speedChecker.endTime();
		speedChecker.displayResult("loadPage");
		
		// delete all resource
		if (decompNdecryptTest == true && testView.isShown() == true) {
			File targetEntry = new File(decOutDir + "/" + srcPageFilePath);
			targetEntry.delete();
			if (commonResName != null) {
				targetEntry = new File(decOutDir + "/" + commonResName);
				targetEntry.delete();
			}
			deleteResource(crrViewOpt);
		}
		testView.destroyDrawingCache();
		// The result is always 0, whatever happened above.
		return 0;
	}
	
	int loadResource() throws XSyncException, IOException {
		return loadResource(viewTestOpt.textbook);
	}
	
	int loadResource(viewTestOpt opt) throws XSyncException, IOException {
		String[] targetResource = getResouce(opt);
		int resourceSize = 0;
		// The sum counts file bytes only, since directory entries add 0.
		for (String entry : targetResource) {
			resourceSize += decompEntry(entry);
		}
		
		return resourceSize;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewtest);

	    btnNext = (Button) findViewById(R.id.btnNext);
	    btnPrevious = (Button) findViewById(R.id.btnPrevious);
	    btnNext.setOnClickListener(btnNext_Listener);
	    btnPrevious.setOnClickListener(btnPrevious_Listener);

	    testView = (WebView) findViewById(R.id.testView);
	    testView.getSettings().getJavaScriptEnabled();

	    spnOptSelector = (Spinner) findViewById(R.id.spnOptSelector);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.optSelector, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnOptSelector.setAdapter(adapter);
		spnOptSelector.setOnItemSelectedListener(spnOptSelecter_ItemSelListener);

		// Must run before loadPage, which needs decOutDir and the entry map it sets.
		try {
			initXSyncThings();
		} catch (XSyncException e) {
			// without its archive the screen has no page to show
			e.printStackTrace();
			finish();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
	    loadPage(crrContentIdx);
    }

    void setOpt(viewTestOpt opt) {
    	crrViewOpt = opt;
    }
    
    View.OnClickListener btnNext_Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// From 9 the increment gives 10, which meets maxContentIdx, so the index returns to 1.
			crrContentIdx++;
    		if (maxContentIdx <= crrContentIdx)	crrContentIdx = 1;
    		loadPage(crrContentIdx);
		}
    	
    };
    
    View.OnClickListener btnPrevious_Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			crrContentIdx--;
    		// From 1 the decrement gives 0, so the index becomes maxContentIdx, 10.
    		if (crrContentIdx <= 0)	crrContentIdx = maxContentIdx;
    		loadPage(crrContentIdx);
		}
    	
    };
    
    AdapterView.OnItemSelectedListener spnOptSelecter_ItemSelListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
			// An item whose text is "cartoon" selects the archive "cartoon_enc.zip".
			String strInput = adapter.getItemAtPosition(position).toString();
			srcContentName = strInput + "_enc.zip";
			// The spinner's item order has to match the order of viewTestOpt.opt, since position
			// indexes both.
			crrViewOpt = viewTestOpt.opt[position];
			
			try {
				// The page shown is not reloaded here; the next button press loads from the newly
				// opened archive.
				initXSyncThings();
			} catch (XSyncException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
    	
    };
}
