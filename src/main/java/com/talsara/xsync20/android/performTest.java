/*
 * An Android activity whose buttons each run one decryption or extraction routine over a protected
 * content file, logging timings through a shared PerformanceMeasurement. onCreate takes the
 * content path from the launching intent's "file" extra. Most listeners then call
 * initDefaultDecryptInfo, which derives the output path and loads the device key into fields that
 * the chosen routine reads next. Routines decrypt through a native call, a stream, random access
 * or zip extraction, write the results beside the source file, and return 0 on success or -1 on
 * failure. Version 0 runs bracket their work with initializeKeyObj and uninitializeKeyObj.
 */
package com.talsara.xsync20.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talsara.xsync.PerformanceMeasurement;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncContent;
import com.talsara.xsync.core.XSyncHeader;
import com.talsara.xsync.core.XSyncLicense;
import com.talsara.xsync.core.XSyncRandomAccess;
import com.talsara.xsync.core.XSyncZipExtractor;
import com.talsara.xsync.core.XSyncZipFile;
import com.talsara.xsync.core.ZipEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Every field below is mutable state shared by all click listeners, and all of them run on the
 * main thread. A value set by one button, such as srcContentPath, stays in place for the next
 * button pressed.
 */
public class performTest extends Activity
{
	public static final String Tag = "--XSync20Test--";

	/**
	 * Shared timer. Listeners call startTime before a routine and endTime then displayResult after
	 * it. zipExtractTest also calls it, between the listener's own calls.
	 */
	PerformanceMeasurement speedChecker = new PerformanceMeasurement();

	/**
	 * Read once when the activity object is constructed. Only the seek-test listener builds paths
	 * from it.
	 */
	String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();

	String srcDir = null;
	String srcContentName = null;
	String srcContentPath = null;
	/**
	 * Holds the source extension including its leading dot, or "" when the file name has none.
	 */
	String srcExt = "";

	/**
	 * Only the starting value. initDefaultDecryptInfo replaces it with the source directory, plus
	 * the subdirectory name when one is given.
	 */
	String outDir = "decOut";
	String decOutName = null;
	String decOutPath = null;

	/**
	 * Appended to the full source file name, extension included, to locate the key file.
	 */
	String devKeyExt = ".devkey";
	/**
	 * Filled from the key file bytes using the platform default charset. If reading fails, it
	 * keeps whatever value it held before.
	 */
	String deviceKey = null;

	Button btnNativeInterfaceTest = null;
	Button btnNativeInterfaceZipTest = null;
	Button btnJNIInterfaceTest = null;
	Button btnJavaInterfaceTest_RandomA = null;
	Button btnJavaInterfaceTest_Stream = null;
	Button btnJavaInterfaceTest_BufRandom = null;
	Button btnJavaInterfaceTest_BufRandomSeek = null;
	Button btnJavaInterfaceTest_ZipTest= null;
	Button btnJavaInterfaceTest_ZipExtractor = null;
	Button btnViewTest = null;
	
//------------------------------------------------
// Load the JNI libraries

	
	static {
		// Runs once when the class loads, before any instance exists. The native method
		// nativeExternalCall can only link if one of these libraries provides it.
		try {
			System.loadLibrary("xsync-keygen");
			System.loadLibrary("XSync20Test");
			Log.d(Tag, "-- XSync20 Native Libray Loaded --");
		} catch (Exception e) {
			Log.e(Tag, "system laod libray err: " + e.getMessage());
		}
	}

//------------------------------------------------
// private methods for testing

    final void displayDecryptInfo(int encVer)
    {
    	// encVer is used only in the log text and changes no behaviour.
    	Log.d(Tag, "deviceKey: " + this.deviceKey);
    	Log.d(Tag, "testContentPath [" + encVer + "]: " + this.srcContentPath + "\n\t\t\t" + this.decOutPath);
    }

    private void displayEntryInfo(ZipEntry entry)
    {
    	Log.d(Tag, "EntryName: " + entry.getName());
    	Log.d(Tag, "EntryOffset: " + entry.getOffset());
    	Log.d(Tag, "EntrySize: " + entry.getSize());
    	Log.d(Tag, "EntryEncSize: " + entry.getCompressedSize());
    	Log.d(Tag, "EntryCrc: " + entry.getCrc());
    	Log.d(Tag, "EntryMethod: " + entry.getMethod());
    }

    /**
     * Builds baseDirPath/entryName and compares canonical paths, so any "..", "." or symlink
     * inside the entry name is resolved before the check. For example, base "/sd/out" with entry
     * "../x" resolves to "/sd/x", which fails the prefix test and throws IOException. Both zip
     * extraction loops call this before creating any file.
     */
    private File resolveEntryFile(String baseDirPath, String entryName) throws IOException
    {
    	File entryFile = new File(baseDirPath + "/" + entryName);
    	String basePath = new File(baseDirPath).getCanonicalPath();
    	String entryPath = entryFile.getCanonicalPath();
    	// The separator is appended before the prefix test. Without it, "/sd/outside/a" would pass
    	// as if it lay under "/sd/out". An entry resolving exactly to the base is also accepted.
    	if(!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator))
    	{
    		throw new IOException("Zip entry is outside of the target dir: " + entryName);
    	}
    	return entryFile;
    }

    private void displayEntryInfo(java.util.zip.ZipEntry entry)
    {
    	Log.d(Tag, "EntryName: " + entry.getName());
    	Log.d(Tag, "EntrySize: " + entry.getSize());
    	Log.d(Tag, "EntryCrc: " + entry.getCrc());
    	Log.d(Tag, "EntryMethod: " + entry.getMethod());
    }

	/**
	 * Derives every path from srcContentPath, so onCreate or the seek listener must have set it
	 * first. Example: "/sd/XSyncTest/book.epub" with a null suffix and "JavaOut" gives
	 * srcContentName "book", srcExt ".epub", outDir "/sd/XSyncTest/JavaOut", decOutPath
	 * ".../JavaOut/book_decrypt.epub" and key file "/sd/XSyncTest/book.epub.devkey".
	 */
	final void initDefaultDecryptInfo(String defSuffix, String outSubDirName)
    {
    	if(defSuffix == null)
    	{
    		defSuffix = "_decrypt";
    	}

    	int extIdx = this.srcContentPath.lastIndexOf('.');

	    // A path with no dot (-1), or one that starts with a dot (0), is treated as having no
	    // extension. The name then runs to the end and srcExt becomes "".
	    if(extIdx <= 0)
		{
			extIdx = this.srcContentPath.length();
		}

		// If the path contains no '/', lastIndexOf returns -1, so the name starts at index 0.
		int startIdx = this.srcContentPath.lastIndexOf('/');

		this.srcContentName = this.srcContentPath.substring(startIdx + 1, extIdx);
		this.srcDir = new File(this.srcContentPath).getParent();
		this.srcExt = this.srcContentPath.substring(extIdx);

		this.outDir = this.srcDir;

		if(outSubDirName != null)
		{
			this.outDir += "/"+ outSubDirName;
		}

		this.decOutName = this.srcContentName + defSuffix + this.srcExt;
		this.decOutPath = this.outDir +"/" + this.decOutName;

		File devKeyFile = new File(this.srcDir + "/" + this.srcContentName + this.srcExt + this.devKeyExt);

		try{
			FileInputStream fis = new FileInputStream(devKeyFile);
			// The size from available() is used as the whole key length, and the file is read in a
			// single call. A short read throws and is caught below.
			int devKeyLen = fis.available();

			byte[] deviceKeyBuffer = new byte[devKeyLen];

			int readLen = fis.read(deviceKeyBuffer);
			// For an empty key file, available() is 0, and reading into a zero-length buffer
			// returns 0. The lengths match, so the next branch catches that case.
			if(readLen != devKeyLen)
			{
				throw new Exception("readLen != devKeyLen");
			}
			else if(readLen == 0){
				throw new Exception("devKeyLen length is 0");
			}
			this.deviceKey = new String(deviceKeyBuffer);
		}
		catch(Exception e){
			// Any failure here, including a missing key file, is only printed. Path fields are
			// already set, and the output directory is still created below.
			e.printStackTrace();
		}

		File outDirFile = new File(this.outDir);
		// Creates the directory so that routines opening decOutPath with FileOutputStream find its
		// parent in place.
		if(!outDirFile.exists()) outDirFile.mkdirs();
    }

//------------------------------------------------
// test methods
	private int streamTest(String srcDir, String outDir2, String fileName) {
		// Delegates with content version 0. The third argument is passed on as the device key.
		return streamTest(srcDir, outDir2, fileName,0); 
	}

	/**
	 * Opens the content as a decrypting InputStream and copies it to decOutPath in 2560-byte
	 * chunks. It returns 0 only if every step completes, and -1 after any caught exception.
	 */
	final int streamTest(String srcContentPath, String decOutPath, String deviceKey, int contentVersion) {
		int result = -1;

		InputStream is;
		
		try {
			// Version 0 needs the static key object set up before XSyncContent is constructed. The
			// matching uninitializeKeyObj is in the finally block.
			if(contentVersion == 0)
			{
				XSyncContent.initializeKeyObj(deviceKey, contentVersion);
			}

			File srcFile = new File(srcContentPath);
			XSyncContent srcContent = new XSyncContent(srcFile, deviceKey, contentVersion);

			SimpleDateFormat testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            testTime.parse("2010-04-20 12:12:30");

			is = srcContent.getInputStream(this);

			byte[] buffer = new byte[2560];

			FileOutputStream fout = new FileOutputStream(decOutPath);

			Log.d(Tag, "- Start writing -");
			int count = 0;
			int total = 0;
			// Copies until read returns 0 or -1. total counts the bytes written, for the log only.
			while ((count = is.read(buffer)) > 0) {
				fout.write( buffer, 0, count );
				total += count;
			}
			Log.d(Tag, "- End writing - total: " + total);

			fout.close();
			is.close();
			result = 0;
		}
		catch (XSyncException e)
		{
			e.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: ["+e.getErrorCode()+"]");
			Log.e(Tag, "XSync ERROR MESSAGE :: ["+e.getMessage()+"]");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, e.getMessage());
			if(e.getCause() != null)
			{
				Log.e(Tag, "cause: " + e.getCause().getMessage());
			}
		}finally{
			// Runs on success and after either catch, so a version 0 key object is released even
			// when construction or reading throws.
			if(contentVersion == 0)
			{
				XSyncContent.uninitializeKeyObj();
			}
		}

		return result;
	}

	/**
	 * Opens sourceFile as a plain zip, first timing how long it takes to collect every entry into
	 * a name-keyed map. It then times extracting each entry under outputDir. Checked paths and
	 * directory creation match zipExtractTest. IOExceptions propagate to the caller.
	 */
	public int normalZipDecomp(File sourceFile, File outputDir, PerformanceMeasurement speedChecker) throws IOException
	{

		java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(sourceFile);

		@SuppressWarnings("rawtypes")
		Enumeration entries = null;

		speedChecker.startTime();
		entries = zipFile.entries();

		// Keyed by entry name, so a later entry with a duplicate name replaces the earlier one and
		// only one of them is extracted.
		HashMap map = new HashMap();
		java.util.zip.ZipEntry zEntry = null;


		if(entries != null)
			while(entries.hasMoreElements())
			{
				zEntry = (java.util.zip.ZipEntry)entries.nextElement();
				map.put(zEntry.getName(), zEntry);
			}

		speedChecker.endTime();
		speedChecker.displayResult("making full entry map - normal zip");

		InputStream is = null;

		String _sourceName = null;
				
		FileOutputStream fos = null;
		File outputFile;		
		File parentDir;
		
		if(!outputDir.exists()) outputDir.mkdirs();
		
		byte[] buf = new byte[1024];
		int readCnt = 0;
		int totalWritten = 0;
		
		speedChecker.startTime(0);
		
		// HashMap iteration order is unspecified, so entries are not extracted in archive order.
		for(Object obj : map.keySet())
		{
			totalWritten = 0;
			
			_sourceName = (String)obj;
			zEntry = (java.util.zip.ZipEntry) map.get(obj);
			is = zipFile.getInputStream(zEntry);

			_sourceName = zEntry.getName();
			
			outputFile = resolveEntryFile(outputDir.getPath(), _sourceName);
			
			parentDir = outputFile.getParentFile();
			
			// A single mkdirs creates the whole chain. Walking to the parent then finds an
			// existing directory, and the loop ends.
			while(parentDir != null && !parentDir.exists())
			{
				parentDir.mkdirs();
				parentDir = parentDir.getParentFile();
			}
			
			// Directory entries only create their directory. Their stream is never read.
			if(zEntry.isDirectory())
			{
				outputFile.mkdir();
				continue;
			}
			
			outputFile.createNewFile();
			fos = new FileOutputStream(outputFile);
			
			while(-1!=(readCnt = is.read(buf)))
			{
				fos.write(buf, 0, readCnt);
				totalWritten += readCnt;
			}
			fos.close();
			is.close();
		}
		zipFile.close();
		
		speedChecker.endTime(totalWritten);
		speedChecker.displayResult("fullDecompression - normal zip");
		
		Log.d(Tag, "total written: " + totalWritten);
		
		return 0;
	}
	
    /**
     * Runs the native routine with content version 0, timed by the shared speedChecker. A nonzero
     * return only changes the log line.
     */
    View.OnClickListener btnNativeInterfaceTestListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "NativeTest" + " Start");
	    	
	    	performTest.this.initDefaultDecryptInfo(null, "NativeOut");

			performTest.this.displayDecryptInfo(0);	

			try {
				performTest.this.speedChecker.startTime();

			    Log.d(Tag, "NativeTest: " + decOutPath);

			    int ret = performTest.this.nativeExternalCall(srcContentPath, decOutPath, deviceKey, 0);
			    if(ret==0)
			    {
			    	Log.d(Tag, "NativeTest Succeeded Result : " + ret);
			    }
			    else
			    {
			    	Log.d(Tag, "NativeTest Failed Result : " + ret);

			    }

				performTest.this.speedChecker.endTime();
				performTest.this.speedChecker.displayResult("NativeTest");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The same as the native listener above, but it passes content version 1.
	 */
	View.OnClickListener btnNativeInterfaceZipTestListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "NativeZipTest" + " Start");
	    	
	    	performTest.this.initDefaultDecryptInfo(null, "NativeOut");

			performTest.this.displayDecryptInfo(0);	

			try {
				performTest.this.speedChecker.startTime();

			    Log.d(Tag, "NativeZipTest: " + decOutPath);

			    int ret = performTest.this.nativeExternalCall(srcContentPath, decOutPath, deviceKey, 1);
			    if(ret==0)
			    {
			    	Log.d(Tag, "NativeZipTest Succeeded Result : " + ret);
			    }
			    else
			    {
			    	Log.d(Tag, "NativeZipTest Failed Result : " + ret);

			    }

				performTest.this.speedChecker.endTime();
				performTest.this.speedChecker.displayResult("NativeZipTest");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Defaults to content version 1.
	 */
	public int zipExtractorTest(String srcContentPath, String decOutPath, String deviceKey) {
		return zipExtractorTest(srcContentPath, decOutPath, deviceKey, 1);
	}

	/**
	 * decOutPath names the output directory here. The method passes the content, its decrypting
	 * stream, the two-entry filter array and that directory to XSyncZipExtractor, and extract
	 * performs the extraction. Version 0 returns -1 at once, and any exception also yields -1.
	 */
	public int zipExtractorTest(String srcContentPath, String decOutPath, String deviceKey, int contentVersion)
    {
		int retVal = -1;

    	Log.d(Tag, "zipExtractTest start " + decOutPath);

		if(contentVersion == 0) return retVal;

		try {
			File srcFile = new File(srcContentPath);
			File decOutDir = new File(decOutPath);

			XSyncContent content = new XSyncContent(srcFile, deviceKey, contentVersion);
			InputStream is = content.getInputStream(this);

			String[] filter= {"xhtml", "css"};
			XSyncZipExtractor zipExtr = new XSyncZipExtractor(content, is, filter, decOutDir);
			zipExtr.extract();
			retVal = 0;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
    }

	/**
	 * Delegates with version 1. The third argument becomes the device key.
	 */
	public int zipExtractTest(String srcDir, String outDir2, String fileName) {
		return zipExtractTest(srcDir, outDir2, fileName, 1);
	}

	/**
	 * Lists entries through XSyncZipFile, then writes each one under a directory named after
	 * decOutDirPath with its final extension removed. Each entry gets its own decrypting stream
	 * from zFile. Version 0 returns -1 at once.
	 */
	public int zipExtractTest(String srcContentPath, String decOutDirPath, String deviceKey, int contentVersion)
    {
		int retVal = -1;

		if(contentVersion == 0) return retVal;

		try {
			File srcFile = new File(srcContentPath);
			XSyncContent content = new XSyncContent(srcFile, deviceKey, contentVersion);
			
			SimpleDateFormat testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            testTime.parse("2010-04-20 12:12:30");
            
            XSyncZipFile zFile = new XSyncZipFile(content, this);
			
			// Strips the last extension. For example, ".../zipPerformanceTest/bookXSyncTest.epub"
			// becomes ".../zipPerformanceTest/bookXSyncTest". With no dot the index is -1,
			// substring throws, and the generic catch returns -1.
			String outDirPath = decOutDirPath.substring(0, decOutDirPath.lastIndexOf('.', decOutDirPath.length()-1));
			
			InputStream is = null;
			ZipEntry zEntry = null;
			
			String _sourceName = null;
			
			FileOutputStream fos = null;
			File outputFile;
			File parentDir;
			
			byte[] buf = new byte[1024];
			int readCnt = 0;
			int totalWritten = 0;

			speedChecker.startTime();
			// Timed apart from extraction, so the log separates the cost of building the entry map
			// from the cost of decompressing.
			HashMap entryMap = zFile.getEntries();
			speedChecker.endTime();
			speedChecker.displayResult("Making Full Entry Map");
			
			Log.d(Tag, "EntryMap size: " + entryMap.size());
			
			speedChecker.startTime(0);
			
			for(Object obj : entryMap.keySet())
			{
				totalWritten = 0;
				
				_sourceName = (String)obj;
				zEntry = (ZipEntry) entryMap.get(_sourceName);
				is = zFile.getInputStream(zEntry, this);

				_sourceName = zEntry.getName();
				// Entries that resolve outside outDirPath throw IOException here. This ends the
				// whole loop, and the method returns -1.
				outputFile = resolveEntryFile(outDirPath, _sourceName);
				parentDir = outputFile.getParentFile();
				
				while(parentDir != null && !parentDir.exists())
				{
					parentDir.mkdirs();
					parentDir = parentDir.getParentFile();
				}
				
				if(zEntry.isDirectory())
				{
					outputFile.mkdir();
					continue;
				}
				
				outputFile.createNewFile();
				fos = new FileOutputStream(outputFile);
				
				while(-1!=(readCnt = is.read(buf)))
				{
					fos.write(buf, 0, readCnt);
					totalWritten += readCnt;
				}
				fos.close();
				is.close();
			}
			
			speedChecker.endTime(totalWritten);
			speedChecker.displayResult("fullDecompression");
			
			Log.d(Tag, "total written: " + totalWritten);
			
			retVal = 0;
		} catch (XSyncException e)
		{
			e.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: ["+e.getErrorCode()+"]");
			Log.e(Tag, "XSync ERROR MESSAGE :: ["+e.getMessage()+"]");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
    }

	/**
	 * Delegates with version 0. The third argument becomes the device key.
	 */
	public int randomAccessTest(String srcDir, String outDir2, String fileName) {
		return randomAccessTest(srcDir, outDir2, fileName,0); 
	}

	/**
	 * Reads the whole content through XSyncRandomAccess in 512-byte reads from position 0 and
	 * writes it to decOutPath. Version 0 brackets the work with initializeKeyObj and
	 * uninitializeKeyObj, the same way streamTest does.
	 */
	public int randomAccessTest(String srcContentPath, String decOutPath, String deviceKey, int contentVersion)
    {
		int retVal = -1;

		FileOutputStream os = null;

		try {
			if(contentVersion == 0)
			{
				XSyncContent.initializeKeyObj(deviceKey, contentVersion);
			}

			File srcFile = new File(srcContentPath);
			XSyncContent srcContent = new XSyncContent(srcFile, deviceKey, contentVersion);
			
			SimpleDateFormat testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			testTime.parse("2010-04-20 12:12:30");
			
			XSyncRandomAccess rfile = srcContent.getRandomAccessFile(this);
			
			os = new FileOutputStream(decOutPath);
			
			byte[] buf = new byte[512];
			
			Log.d(Tag, "- Start writing -");
			
			// Sets the read position explicitly at the start before the sequential copy loop.
			rfile.seek(0);
			
			int readCnt = 0;
			int totalWritten = 0;
			while((readCnt = rfile.read(buf)) > 0)
			{
				os.write(buf, 0, readCnt);
				totalWritten += readCnt;
			}
			
			Log.d(Tag, "- End writing - total: " + totalWritten);
			
			os.close();
			rfile.close();
			
			retVal = 0;
		} catch (XSyncException e) {
			e.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: ["+e.getErrorCode()+"]");
			Log.e(Tag, "XSync ERROR MESSAGE :: ["+e.getMessage()+"]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(contentVersion==0)
			{
				XSyncContent.uninitializeKeyObj();
			}
		}

		return retVal;
    }

	/**
	 * Delegates with version 1. The third argument becomes the device key.
	 */
	public int randomBufAccessSeekTest(String srcDir, String outDir2, String sfileName) {
		return randomBufAccessSeekTest(srcDir, outDir2, sfileName, 1);
	}

	/**
	 * Parses the header and license from the raw file itself, then reads four blocks at fixed
	 * positions. Each raw block is passed through xRai.read before being written. It returns 0
	 * unless an exception is caught. A DRM-not-initialized result only logs and still returns 0.
	 */
	public int randomBufAccessSeekTest(String srcContentPath, String decOutPath, String deviceKey, int contentVersion)
    {
		int retVal = 0;

		if(contentVersion==0) return -1;

		try {
			// Built with no file. Its header and license are supplied below through setHeader and
			// setLicense before initialize is called.
			XSyncContent srcContent = new XSyncContent(null, deviceKey, contentVersion);

			byte[] buf1 = new byte[33];
			byte[] buf2 = new byte[512];
			byte[] buf3 = new byte[2048];
			byte[] buf4 = new byte[128];
			
			File srcFile = new File(srcContentPath);
			
			RandomAccessFile raf = new RandomAccessFile(srcFile, "r");
			
			FileOutputStream fos = new FileOutputStream(decOutPath);

			XSyncHeader xsHdr = new XSyncHeader();

			byte[] hdrSignBuf = new byte[32];
			// The parsing order follows the file layout: a 32-byte header signature gives the meta
			// size, the header meta follows, then a 4-byte license signature gives the license
			// size, then the license. Each is decoded with the device key.
			raf.read(hdrSignBuf);

			int hdrMetaSize = xsHdr.parseHeaderSign(hdrSignBuf);
			Log.d(Tag, "Meta Length : " + hdrMetaSize);

			byte[] hdrMetaBuf = new byte[hdrMetaSize];
			raf.read(hdrMetaBuf);

			xsHdr.retrieveMetaFromEncodedData(hdrMetaBuf, deviceKey);

			XSyncLicense licObj = new XSyncLicense();
			byte[] licSignBuf = new byte[4];

			raf.read(licSignBuf);
			int licenseSize = licObj.parseLicenseSign(licSignBuf);
			Log.d(Tag, "License Length : " + licenseSize + "\n-- Parse license --");

			byte[] licMetaBuf = new byte[licenseSize];
			raf.read(licMetaBuf);

			licObj.retriveLicenseFromEncodedData(licMetaBuf, deviceKey);

			srcContent.setHeader(xsHdr);
			srcContent.setLicense(licObj);

			srcContent.initialize();

		    int totalWritten = 0;

			if(srcContent.isDrmInfoInitialized())
			{
				SimpleDateFormat testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	testTime.parse("2010-04-20 12:12:30");

		    	XSyncRandomAccess xRai = srcContent.getRandomAccess(this);
		    	
		    	Log.d(Tag, "- Start writing -");
		    	
		    	// read a few blocks at fixed offsets to exercise seeking
		    	int readVal = 0;
		    	
		    	// With P as the file pointer after the license, this reads 512 bytes at P+1024.
		    	// The second read below moves 2560 past the pointer, now at P+1536, and reads 33
		    	// bytes at P+4096.
		    	raf.seek(raf.getFilePointer() + 1024);
                readVal = raf.read(buf2);
                xRai.read(buf2);
                // The byte count comes from the raw file read. The written bytes are buf as left
                // by xRai.read.
                fos.write(buf2, 0, readVal);
                
                raf.seek(raf.getFilePointer() + 2560);
                readVal = raf.read(buf1);
                xRai.read(buf1);
                fos.write(buf1, 0, readVal);
                
                // The last two reads use absolute positions from H, the header size plus the
                // license block size. They read 2048 bytes at H+2048 and 128 bytes at H+4649.
                raf.seek(xsHdr.getHeaderSize() + licObj.getLicenseBlockSize() + 2048);
                readVal = raf.read(buf3);
                xRai.read(buf3);
                fos.write(buf3, 0, readVal);
                
                raf.seek(xsHdr.getHeaderSize() + licObj.getLicenseBlockSize() + 4608 + 41);
                readVal = raf.read(buf4);
                xRai.read(buf4);
                fos.write(buf4, 0, readVal);
		    	
		    	Log.d(Tag, "- End writing - total: " + totalWritten);
		    	
		    	fos.close();
		    	xRai.close();
		        
			}else
			{
				Log.e(Tag, "-- Drm Info not initialized ERR --");
			}
		} catch (XSyncException e) {
			e.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: ["+e.getErrorCode()+"]");
			Log.e(Tag, "XSync ERROR MESSAGE :: ["+e.getMessage()+"]");
			retVal = -1;
		} catch (Exception e) {
			e.printStackTrace();
			retVal = -1;
		}
		return retVal;

    }

	/**
	 * Delegates with version 1. The third argument becomes the device key.
	 */
	public int randomBufAccessTest(String srcDir, String outDir2, String sfileName) {
		return randomBufAccessTest(srcDir, outDir2, sfileName, 1); 
	}

	/**
	 * Parses the header and license from a FileInputStream in the same order as the seek test. It
	 * then streams the rest of the file in 2560-byte chunks, passing each chunk through xRai.read
	 * before writing readCnt bytes. Version 0 returns -1 at once, and a caught exception returns
	 * -1.
	 */
	public int randomBufAccessTest(String srcContentPath, String decOutPath, String deviceKey, int contentVersion)
    {
		int retVal = 0;
		if(contentVersion == 0) return -1;

		try {
			XSyncContent srcContent = new XSyncContent(null, deviceKey, contentVersion);

			byte[] buf = new byte[2560];

			int readCnt = 0;
		    int totalWritten = 0;

			File srcFile = new File(srcContentPath);
			
			FileInputStream fis = new FileInputStream(srcFile);

			FileOutputStream fos = new FileOutputStream(decOutPath);

			XSyncHeader xsHdr = new XSyncHeader();

			byte[] hdrSignBuf = new byte[32];
			fis.read(hdrSignBuf);

			int hdrMetaSize = xsHdr.parseHeaderSign(hdrSignBuf);
			Log.d(Tag, "Meta Length : " + hdrMetaSize);

			byte[] hdrMetaBuf = new byte[hdrMetaSize];
			fis.read(hdrMetaBuf);

			xsHdr.retrieveMetaFromEncodedData(hdrMetaBuf, deviceKey);

			XSyncLicense licObj = new XSyncLicense();
			byte[] licSignBuf = new byte[4];

			fis.read(licSignBuf);
			int licenseSize = licObj.parseLicenseSign(licSignBuf);
			Log.d(Tag, "License Length : " + licenseSize + "\n-- Parse license --");

			byte[] licMetaBuf = new byte[licenseSize];
			fis.read(licMetaBuf);

			licObj.retriveLicenseFromEncodedData(licMetaBuf, deviceKey);

			srcContent.setHeader(xsHdr);
			srcContent.setLicense(licObj);

			srcContent.initialize();

			if(srcContent.isDrmInfoInitialized())
			{
				SimpleDateFormat testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	testTime.parse("2010-04-20 12:12:30");

		    	XSyncRandomAccess xRai = srcContent.getRandomAccess(this);
		    	
		    	Log.d(Tag, "- Start writing -");
		    	
		    	// Each chunk goes to xRai.read in the same order it came from the file, and each
		    	// write uses the count from the file read.
		    	while((readCnt = fis.read(buf)) > 0 )
		    	{
		    		xRai.read(buf);
		    		fos.write(buf, 0, readCnt);
		    		totalWritten += readCnt;
		    	}
		    	
		    	Log.d(Tag, "- End writing - total: " + totalWritten);
		    	
		    	fos.close();
		    	xRai.close();
				
			}else
			{
				Log.e(Tag, "-- Drm Info not initialized ERR --");
			}
		} catch (XSyncException e) {
			e.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: ["+e.getErrorCode()+"]");
			Log.e(Tag, "XSync ERROR MESSAGE :: ["+e.getMessage()+"]");
			retVal = -1;
		} catch (Exception e) {
			e.printStackTrace();
			retVal = -1;
		}
		return retVal;

    }

	/**
	 * deryptContent returns -1 without using its arguments, so this listener always takes the
	 * failed branch of its log.
	 */
	View.OnClickListener btnJNIInterfaceTestListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "JniTest" + " Start");
	    	
	    	performTest.this.initDefaultDecryptInfo(null, "JavaOut");
			performTest.this.displayDecryptInfo(0);	
	
			performTest.this.speedChecker.startTime();

			try {
			    Log.d(Tag, "JniTest: " + decOutPath);

			    int ret = performTest.this.deryptContent(srcContentPath, decOutPath, deviceKey);
			    if(ret==0)
			    {
			    	Log.d(Tag, "JniTest Succeeded Result : " + ret);
			    }
			    else
			    {
			    	Log.d(Tag, "JniTest Failed Result : " + ret);
			    }

				performTest.this.speedChecker.endTime();
				performTest.this.speedChecker.displayResult("JniTest");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Times the stream decryption on its own with a local timer, then unzips the decrypted file
	 * using that same timer. The shared speedChecker covers both steps.
	 */
	View.OnClickListener btnJavaInterfaceTest_StreamListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "JavaStreamTest" + " Start");
			
			PerformanceMeasurement streamCheck = new PerformanceMeasurement();
			
			//for getting srcContent and making buffer
	    	performTest.this.initDefaultDecryptInfo(null, "JavaOut");

	    	String javaCipherTestStmContentName = "JavaStreamTest" + "_JavaCipher";
			Log.d(Tag, "\n\n\n\n" + javaCipherTestStmContentName + " Start");
			performTest.this.displayDecryptInfo(0);	

			performTest.this.speedChecker.startTime();	//basic time
			
			Log.d(Tag, javaCipherTestStmContentName + ": " + performTest.this.decOutPath);		//start
			streamCheck.startTime();	//only stream checking
			// Passes version 1, so streamTest skips the static key-object setup.
			int ret = performTest.this.streamTest(performTest.this.srcContentPath, performTest.this.decOutPath, performTest.this.deviceKey, 1);
			streamCheck.endTime();	//only stream checking
			streamCheck.displayResult(decOutPath);
			
			File file = new File(decOutPath);
			// For example, ".../JavaOut/book_decrypt.epub" is unpacked into
			// ".../JavaOut/dcomp_book_decrypt.epub", a directory. Failures are printed, and ret
			// still reports only the decryption result.
			File comp = new File(file.getParent()+"/"+"dcomp"+"_"+file.getName());
			try {
				performTest.this.normalZipDecomp(file, comp, streamCheck);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		    if(ret==0)
		    {
		    	Log.d(Tag, javaCipherTestStmContentName + " Succeeded Result : " + ret);
		    }
		    else
		    {
		    	Log.d(Tag, javaCipherTestStmContentName + " Failed Result : " + ret);
		    }

			performTest.this.speedChecker.endTime();	//basic time
			performTest.this.speedChecker.displayResult(javaCipherTestStmContentName);
		}
	};

	/**
	 * Runs randomAccessTest with version 1, so no static key object is initialized or released.
	 */
	View.OnClickListener btnJavaInterfaceTest_RandomAListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "JavaRandomAcessTest" + " Start");
	    	
	    	performTest.this.initDefaultDecryptInfo(null, "JavaOut");
			
			performTest.this.displayDecryptInfo(0);	
	
			Log.d(Tag, "JavaRandomAcessTest: " + performTest.this.decOutPath);
			performTest.this.speedChecker.startTime();
			
			int result = performTest.this.randomAccessTest(performTest.this.srcContentPath, performTest.this.decOutPath, performTest.this.deviceKey, 1);
			
		    if(result==0)
		    {
		    	Log.d(Tag, "JavaRandomAcessTest Succeeded Result : " + result);
		    }
		    else
		    {
		    	Log.d(Tag, "JavaRandomAcessTest Failed Result : " + result);
		    }

			performTest.this.speedChecker.endTime();
			performTest.this.speedChecker.displayResult("JavaRandomAcessTest");
		}
	};

	View.OnClickListener btnJavaInterfaceTest_RandomBufListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "JavaRandomBufferAcessTest" + " Start");
	    	
	    	performTest.this.initDefaultDecryptInfo(null, "JavaOut");
			
			performTest.this.displayDecryptInfo(0);	
			
			performTest.this.speedChecker.startTime();
	
			Log.d(Tag, "JavaRandomBufferAcessTest: " + performTest.this.decOutPath);
			
			int result = performTest.this.randomBufAccessTest(performTest.this.srcContentPath, performTest.this.decOutPath, performTest.this.deviceKey);
			
		    if(result==0)
		    {
		    	Log.d(Tag, "JavaRandomBufferAcessTest Succeeded Result : " + result);
		    }
		    else
		    {
		    	Log.d(Tag, "JavaRandomBufferAcessTest Failed Result : " + result);
		    }

			performTest.this.speedChecker.endTime();
			performTest.this.speedChecker.displayResult("JavaRandomBufferAcessTest");
		}
	};

	/**
	 * Overwrites the shared fields with a fixed file, XSyncTest/seekTest_enc under external
	 * storage, and a fixed key string instead of a .devkey file. Later buttons that call
	 * initDefaultDecryptInfo derive their paths from this new srcContentPath, and
	 * onSaveInstanceState saves it.
	 */
	View.OnClickListener btnJavaInterfaceTest_RandomBufSeekListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "JavaRandomBufferSeekAcessTest" + " Start");
	    	
			performTest.this.srcContentName = "seekTest_enc";
			performTest.this.srcContentPath = externalStorageRoot + "/XSyncTest";
			performTest.this.decOutPath = srcContentPath + "/JavaOut";

			String fileName = srcContentName;

			performTest.this.srcContentPath += "/" + fileName;

			File dFile = new File(decOutPath);
			
			if(!dFile.exists()) dFile.mkdirs();
			
			// For example, "<root>/XSyncTest/JavaOut/JavaRandomBufferSeekAcessTest_seekTest_enc".
			// Its parent directory was created just above.
			performTest.this.decOutPath += "/JavaRandomBufferSeekAcessTest" + "_" + srcContentName;
			performTest.this.deviceKey = "DEVICE_KEY_PLACEHOLDER";
			
			performTest.this.speedChecker.startTime();
	
			int result = performTest.this.randomBufAccessSeekTest(performTest.this.srcContentPath, performTest.this.decOutPath, performTest.this.deviceKey);
		    if(result==0)
		    {
		    	Log.d(Tag, "JavaRandomBufferSeekAcessTest Succeeded Result : " + result);
		    }
		    else
		    {
		    	Log.d(Tag, "JavaRandomBufferSeekAcessTest Failed Result : " + result);
		    }
		    
		    performTest.this.speedChecker.endTime();
			performTest.this.speedChecker.displayResult("JavaRandomBufferSeekAcessTest");
		}
	};

	View.OnClickListener btnJavaInterfaceTest_ZipTestListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "JavaZipTest" + " Start");
	    	
	    	// The suffix "XSyncTest" turns "book.epub" into
	    	// "zipPerformanceTest/bookXSyncTest.epub". zipExtractTest then strips ".epub" to get
	    	// the extraction directory.
	    	performTest.this.initDefaultDecryptInfo("XSyncTest", "zipPerformanceTest");
			
			performTest.this.displayDecryptInfo(0);	
			
			performTest.this.speedChecker.startTime();
	
			Log.d(Tag, "JavaZipTest: " + performTest.this.decOutPath);
			
			int result = performTest.this.zipExtractTest(performTest.this.srcContentPath, performTest.this.decOutPath, performTest.this.deviceKey);
			
		    if(result==0)
		    {
		    	Log.d(Tag, "JavaZipTest Succeeded Result : " + result);
		    }
		    else
		    {
		    	Log.d(Tag, "JavaZipTest Failed Result : " + result);
		    }

			performTest.this.speedChecker.endTime();
			performTest.this.speedChecker.displayResult("JavaZipTest");
		}
	};

	View.OnClickListener btnJavaInterfaceTest_ZipExtractorListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "JavaZipExtractorTest" + " Start");
	    	
	    	// Here decOutPath, such as ".../JavaOut/bookXSyncTest.epub", is passed unchanged and
	    	// used as the output directory.
	    	performTest.this.initDefaultDecryptInfo("XSyncTest", "JavaOut");
			
			performTest.this.displayDecryptInfo(0);	
			
			performTest.this.speedChecker.startTime();
	
			Log.d(Tag, "JavaZipExtractorTest: " + performTest.this.decOutPath);
			
			int result = performTest.this.zipExtractorTest(performTest.this.srcContentPath, performTest.this.decOutPath, performTest.this.deviceKey);
			
		    if(result==0)
		    {
		    	Log.d(Tag, "JavaZipExtractorTest Succeeded Result : " + result);
		    }
		    else
		    {
		    	Log.d(Tag, "JavaZipExtractorTest Failed Result : " + result);
		    }

			performTest.this.speedChecker.endTime();
			performTest.this.speedChecker.displayResult("JavaZipExtractorTest");
		}
	};

	View.OnClickListener btnViewTest_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(Tag, "\n\n\n\n" + "viewTest" + " Start");
	
			// Skips initDefaultDecryptInfo. viewTest ignores its arguments, so the fields may hold
			// any value.
			int result = performTest.this.viewTest(performTest.this.srcContentPath, performTest.this.decOutPath, performTest.this.deviceKey);
		    if(result==0)
		    {
		    	Log.d(Tag, "viewTest Succeeded Result : " + result);
		    }
		    else
		    {
		    	Log.d(Tag, "viewTest Failed Result : " + result);
		    }
		    
		}
	};

//-------------------------------------------------------------------------
// native lib call
	public native int nativeExternalCall(String contentPath, String decOutPath, String deviceKey, int contentVersion);
	
	/**
	 * Returns -1 without using any argument.
	 */
	public int deryptContent(String srcContentPath, String decOutPath, String deviceKey)
	{
		int retVal = -1;
		
		return retVal;
		
	}
	
//-------------------------------------------------------------------------
// basic methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.performtest);

//-------------------------------------------------------------------------
// get the extra content path from intent
        Bundle extras = getIntent().getExtras();

        // Reads the "file" extra on first creation. After recreation it reads the value saved by
        // onSaveInstanceState, so a path changed by the seek button survives.
        if (savedInstanceState == null) srcContentPath = (String) extras.get("file");
        else srcContentPath = (String) savedInstanceState.get("file");

//-------------------------------------------------------------------------
// set buttons
        btnNativeInterfaceTest = (Button) findViewById(R.id.btnNativeInterfaceTest);
        btnNativeInterfaceZipTest = (Button) findViewById(R.id.btnNativeInterfaceZipTest);
        btnJNIInterfaceTest = (Button) findViewById(R.id.btnJNIInterfaceTest);
        btnJavaInterfaceTest_RandomA = (Button) findViewById(R.id.btnJavaInterfaceTest_RandomA);
        btnJavaInterfaceTest_Stream = (Button) findViewById(R.id.btnJavaInterfaceTest_Stream);
        btnJavaInterfaceTest_BufRandom = (Button) findViewById(R.id.btnJavaInterfaceTest_BufRandom);
        btnJavaInterfaceTest_BufRandomSeek = (Button) findViewById(R.id.btnJavaInterfaceTest_BufRandomSeek);
        btnJavaInterfaceTest_ZipTest = (Button) findViewById(R.id.btnJavaInterfaceTest_ZipTest);
        btnJavaInterfaceTest_ZipExtractor = (Button) findViewById(R.id.btnJavaInterfaceTest_ZipExtractor);
        btnViewTest = (Button) findViewById(R.id.btnViewTest);

        btnNativeInterfaceTest.setOnClickListener(btnNativeInterfaceTestListener);
        btnNativeInterfaceZipTest.setOnClickListener(btnNativeInterfaceZipTestListener);
        btnJNIInterfaceTest.setOnClickListener(btnJNIInterfaceTestListener);

        btnJavaInterfaceTest_RandomA.setOnClickListener(btnJavaInterfaceTest_RandomAListener);
        btnJavaInterfaceTest_Stream.setOnClickListener(btnJavaInterfaceTest_StreamListener);
        btnJavaInterfaceTest_BufRandom.setOnClickListener(btnJavaInterfaceTest_RandomBufListener);
        btnJavaInterfaceTest_BufRandomSeek.setOnClickListener(btnJavaInterfaceTest_RandomBufSeekListener);
        btnJavaInterfaceTest_ZipTest.setOnClickListener(btnJavaInterfaceTest_ZipTestListener);
        btnJavaInterfaceTest_ZipExtractor.setOnClickListener(btnJavaInterfaceTest_ZipExtractorListener);
        btnViewTest.setOnClickListener(btnViewTest_Listener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the current srcContentPath under the same "file" key that onCreate reads back.
        outState.putString("file", srcContentPath);
    }
    

    /**
     * Ignores all three arguments, starts the viewTest activity, and always returns 0.
     */
    public int viewTest(String srcDir, String outDir2, String fileName) {
    	
    	Intent i = new Intent(getBaseContext(),viewTest.class);
    	
    	// With REORDER_TO_FRONT, an existing viewTest instance in the task is brought to the front
    	// rather than a new one being created.
    	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	
    	startActivity(i);
    	
		return 0;
	}

    
}
