/*
 * Finds files on external storage, filters and sorts them, maps file names to type categories and
 * icons, and decodes images at reduced size. File names go through Util.getFileType, then to a
 * drawable icon, and getFileType maps that icon back to a category. The disk scan fills three
 * static lists once and keeps them until clearLocalFilesFromDisk resets them. Callers then narrow
 * those lists by name with scanDiskContents. The image helpers read the bounds first, choose a
 * power-of-two sample size, and then decode, and the preview helpers pass the result on as Base64
 * text or as a cached PNG file.
 */
package com.hp.eprint.ppl.client.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileSystemTools {

	public static final int IMAGE_SIZE_THUMBNAIL = 100;
	/**
	 * Longest-side bound that both preview helpers pass to resampleImage; a 3200-pixel side, for
	 * example, decodes at sample size 4.
	 */
	public static final int IMAGE_SIZE_PREVIEW = 800;

	/**
	 * All files found by the recursive scan; null means not loaded yet, and the three lists are
	 * filled and cleared together.
	 */
	private static ArrayList<File> mFileList;
	private static ArrayList<File> mPdfList;
	private static ArrayList<File> mOfficeList;
	
	/**
	 * Set while the unbounded scanDiskContents filters, so that a second caller waits in its sleep
	 * loop.
	 */
	private static boolean usingScanDiskContents = false;
	
	/**
	 * Gets the icon for the name first and maps that icon back to a category, so doc, ppt, xls and
	 * txt icons all fold into OFFICE.
	 */
	public static Constants.FileType getFileType(String paFilename) { 
		int fileIconId = FileSystemTools.getFileIcon(paFilename);
		
		if (fileIconId == R.drawable.files_ico_image) {
			return Constants.FileType.IMAGE;
		} else if (fileIconId == R.drawable.files_ico_ppt) {
			return Constants.FileType.OFFICE;
		} else if (fileIconId == R.drawable.files_ico_doc) {
			return Constants.FileType.OFFICE;
		} else if (fileIconId == R.drawable.files_ico_xls) {
			return Constants.FileType.OFFICE;
		} else if (fileIconId == R.drawable.files_ico_txt) {
			return Constants.FileType.OFFICE;
		} else if (fileIconId == R.drawable.files_ico_pdf) {
			return Constants.FileType.PDF;
		} else {
			return Constants.FileType.OTHER;
		}
	}

	/**
	 * Turns a type into a sample extension and resolves it through the String overload, so both
	 * overloads share one mapping; any type not listed uses the final fallback string.
	 */
	public static int getFileIcon(Constants.FileType pFileType) {

        if (pFileType == Constants.FileType.DOC) {
			return getFileIcon(".doc");
        } else if (pFileType == Constants.FileType.XLS) {
        	return getFileIcon(".xls");
        } else if (pFileType == Constants.FileType.PDF) {
        	return getFileIcon(".pdf");
        } else if (pFileType == Constants.FileType.IMAGE) {
        	return getFileIcon(".png");
        } else if (pFileType == Constants.FileType.PPT) {
        	return getFileIcon(".ppt");
        } else if (pFileType == Constants.FileType.TXT) {
        	return getFileIcon(".txt");
        } else {
        	return getFileIcon(".o1o");
        }

	}	
	
	/**
	 * Types with no branch of their own also fall through to the generic icon.
	 */
	public static int getFileIcon(String pFilename) {

		Constants.FileType lFileType = Util.getFileType(pFilename);
		
		if (lFileType == Constants.FileType.OTHER) {
			return R.drawable.files_ico_other;
		} else if (lFileType == Constants.FileType.IMAGE) {
			return R.drawable.files_ico_image;
		} else if (lFileType == Constants.FileType.DOC) {
			return R.drawable.files_ico_doc;
		} else if (lFileType == Constants.FileType.PPT) {
			return R.drawable.files_ico_ppt;
		} else if (lFileType == Constants.FileType.XLS) {
			return R.drawable.files_ico_xls;
		} else if (lFileType == Constants.FileType.DOC) {
			return R.drawable.files_ico_doc;
		} else if (lFileType == Constants.FileType.TXT) {
			return R.drawable.files_ico_txt;
		} else if (lFileType == Constants.FileType.PDF) {
			return R.drawable.files_ico_pdf;
		} 
		
		return R.drawable.files_ico_other;
	}

	public static int getFolderIcon() {
		return R.drawable.icon_email_folder;
	}

	/**
	 * Lists one directory without recursing, with a null dir meaning the external storage root;
	 * unreadable and dot-prefixed entries are dropped, and a null listFiles result (not a
	 * directory or an I/O error) gives an empty list.
	 */
	public static ArrayList<File> scanDirContents(File dir) {

		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		
		File[] lFiles = dir.listFiles(new SelectableFileFilter());
		ArrayList<File> lResultList = new ArrayList<File>();

		if (lFiles != null && lFiles.length > 0) {
			Arrays.sort(lFiles, new AbsolutePathComparator());

			for (int i = 0; i < lFiles.length; i++) {
				lResultList.add(lFiles[i]);
			}
		}

		return lResultList;
	}

	/**
	 * Walks the tree depth-first in sorted order, so a subdirectory's files are appended at the
	 * point where that directory sorts, before later siblings. Each list is created only when
	 * null, so results are appended to whatever the lists already hold.
	 */
	private static void loadFilesFromDisk(File dir) {
		
		if(dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		
		if (mFileList == null) {
			mFileList = new ArrayList<File>();
		}
		
		if (mOfficeList == null) {
			mOfficeList = new ArrayList<File>();
		}
		
		if (mPdfList == null) {
			mPdfList = new ArrayList<File>();
		}
		
		File[] lFiles = dir.listFiles(new SelectableFileFilter());
		
		if (lFiles != null && lFiles.length > 0) {
			
			Arrays.sort(lFiles, new AbsolutePathComparator());
			
			for (int i = 0; i < lFiles.length; i++ ) {
				if (lFiles [i].isDirectory()) {
					loadFilesFromDisk(lFiles [i]);
				} else {
					
					File file = lFiles [i];
					mFileList.add(file);
					
					//Add to separate lists by extension
					String extension = Util.getExtension(file.getName());
					
					// Only files larger than 10000 bytes go into the typed lists
					if (extension != null && file.length() > 10000) {
						
						// The extension is compared without regard to case, so "PDF" also matches;
						// a PDF never lands in the office list.
						if (extension.equalsIgnoreCase("pdf")) {
							mPdfList.add(file);
						}
						
						else if (Util.isOfficeExtension(extension)) {
							mOfficeList.add(file);
						}
					}
				}
			}
		}
	}

	/**
	 * The first call to any of the three getters scans the whole storage root once and fills all
	 * three lists; later calls return the same list objects until clearLocalFilesFromDisk.
	 */
	public static ArrayList<File> getOfficeFiles() {
		if (mOfficeList == null) {
			loadFilesFromDisk(null);
		}
		return mOfficeList;
	}
	
	public static ArrayList<File> getPdfFiles() {
		if (mPdfList == null) {
			loadFilesFromDisk(null);
		}
		return mPdfList;
	}
	
	public static ArrayList<File> getFilesFromDisk() {
		if (mFileList == null) {
			loadFilesFromDisk(null);
		}
		return mFileList;
	}

	/**
	 * Dropping all three references makes the next getter rescan the disk from the storage root.
	 */
	public static void clearLocalFilesFromDisk() {
		mFileList = null;
		mOfficeList = null;
		mPdfList = null;
	}


	/**
	 * Builds a new list of the entries whose names the filter accepts, passing a null directory,
	 * and leaves the input list unchanged. It polls every 100 ms while another call holds the
	 * flag; an interrupt is only logged and the wait goes on.
	 */
	public static ArrayList<File> scanDiskContents(FilenameFilter pFilter, ArrayList<File> pFileList) {

		while(usingScanDiskContents) {
			try {
				Thread.sleep(100L);
				Log.e(Constants.LOG_TAG, "FileSystemTools::scanDiskContents waiting");
			} catch (InterruptedException e) {
				Log.e(Constants.LOG_TAG, "FileSystemTools::scanDiskContents "); 
			}
		}
		
		usingScanDiskContents = true;
		
		if (pFileList == null) {
			Log.e(Constants.LOG_TAG, "FileSystemTools:scanDiskContents error");
			// The flag is cleared on this early return too; otherwise every later call would wait
			// forever.
			usingScanDiskContents = false;
			return null;
		}

		ArrayList<File> lReturnList = new ArrayList<File>();
		
		for (File f : pFileList) {
			if (pFilter.accept(null, f.getName())) {
				lReturnList.add(f);
			}
		}
		
		usingScanDiskContents = false;
		
		return lReturnList;
	}


	/**
	 * Stops as soon as the matches reach pMaxFiles, and it does not check or set the wait flag.
	 * With pMaxFiles 0 the size check ends the loop after the first element, so at most one file
	 * is returned.
	 */
	public static ArrayList<File> scanDiskContents(FilenameFilter pFilter, ArrayList<File> pFileList, int pMaxFiles) {

		if (pFileList == null) {
			Log.e(Constants.LOG_TAG, "FileSystemTools:scanDiskContents error");
			return null;
		}

		ArrayList<File> lReturnList = new ArrayList<File>();
		
		for (File f : pFileList) {
			if (pFilter.accept(null, f.getName())) {
				lReturnList.add(f);
			}

			if (lReturnList.size() >= pMaxFiles) {
				break;
			}
		}		
		
		return lReturnList;
	}

	private static class AbsolutePathComparator implements Comparator<File> {
		public int compare(File paFirst, File paSecond) {

			// The XOR is true only when exactly one of the two is a directory, and that one sorts
			// first; otherwise upper-cased absolute paths give a case-insensitive order.
			if (paFirst.isDirectory() ^ paSecond.isDirectory()) {
				return paFirst.isDirectory() ? -1 : 1;
			} else {
				return paFirst.getAbsolutePath().toUpperCase().compareTo(paSecond.getAbsolutePath().toUpperCase());
			}
		}
	}

	private static class SelectableFileFilter implements FileFilter {
		/**
		 * Any exception from the checks is logged and the file is rejected, so a failure hides one
		 * entry rather than ending the listing.
		 */
		public boolean accept(File paFile) {		
			
			boolean b = false;
			
			if (paFile != null) {
				try {					
					if (paFile.canRead() && !isHidden(paFile)) {
						b = true;
					}
				}
				catch (Exception e) {
					Log.d(Constants.LOG_TAG, "FSTOOLS Not able to use filter. " + e.getMessage());						
				}
			}

			return b;
		}

		private boolean isHidden(File paFile) {
			// An empty name would throw here, and accept catches that and rejects the file.
			return (paFile.getName().charAt(0) == '.');
		}		
	}

	/**
	 * Decodes only the bounds first, then picks the side whose size differs more from the request.
	 * The scale is the largest power of two not above the integer ratio of that side, so a
	 * 2400-high image asked for at 600 gives 2400/600 = 4, floor(log2 4) = 2 and scale 4.
	 */
	public static Bitmap getRescaledImage(String pFilePath, int pReqWidth, int pReqHeight) {
	     BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	     bitmapOptions.inJustDecodeBounds = true;   
	     BitmapFactory.decodeFile(pFilePath, bitmapOptions);
	  
	     Boolean scaleByHeight = Math.abs(bitmapOptions.outHeight - pReqHeight) >= Math.abs(
	                bitmapOptions.outWidth - pReqWidth);
	     int scale = 0;
	     // Images whose pixel count times two stays under 1638 keep scale 0 and are decoded at
	     // full size.
	     if(bitmapOptions.outHeight * bitmapOptions.outWidth * 2 >= 1638) {
	        scale = (int)Math.pow(2, Math.floor(Math.log(scaleByHeight ? 
	                     bitmapOptions.outHeight / pReqHeight : 
	                     bitmapOptions.outWidth / pReqWidth) / Math.log(2)));
	     }
	  
	     bitmapOptions.inJustDecodeBounds = false;
	     bitmapOptions.inTempStorage = new byte[128];	     
	     
		// Each OutOfMemoryError or exception doubles the sample size, with 0 counting as 1, and
		// tries again. A null result from decodeFile is returned at once without a retry.
		while (true) {
			try {
				bitmapOptions.inSampleSize = scale;
				return BitmapFactory.decodeFile(pFilePath, bitmapOptions);
			} catch (OutOfMemoryError e) {
				scale = Math.max(scale, 1) * 2;
			} catch (Exception e) {
				scale = Math.max(scale, 1) * 2;
			}
		}
	    
	}
	

	public static Bitmap resampleImage(String paFilePath, int maxSize) {
		Bitmap lBitmap = null;

		if (paFilePath == null) {
			Log.e(Constants.LOG_TAG, "FileSystemTools::resampleImage - Ex decoding image path is null");
		} else {
			try {
				  BitmapFactory.Options options = new BitmapFactory.Options();
				  options.inJustDecodeBounds = true;
				  BitmapFactory.decodeFile(paFilePath, options);
				  int scale = 1;
				  if (options.outHeight > maxSize || options.outWidth > maxSize) {
					  // The exponent is log base one half of maxSize over the longer side, rounded
					  // to the nearest integer. With maxSize 800 and a 3200-pixel side, 0.25 gives
					  // 2 and scale 4; with a 1000-pixel side, 0.8 rounds to 0 and scale stays 1.
					  scale = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
				  }				
				BitmapFactory.Options lOptions = new BitmapFactory.Options();
				
				lOptions.inSampleSize = scale;
				lBitmap = BitmapFactory.decodeFile(paFilePath, lOptions);
				
				if(lBitmap == null) {
					Log.e(Constants.LOG_TAG, "FileSystemTools::resampleImage - Could not decode image.");
				}
			}
			catch (Exception e) {
				Log.e(Constants.LOG_TAG, "FileSystemTools::resampleImage - Ex decoding image. ex: " + e.getMessage());
			}
		}	
		
		return lBitmap;
	}

	
	
	/**
	 * Returns null when the image can't be decoded. PNG is lossless, so the quality value 0 is
	 * ignored. The CRLF flag ends each wrapped line of the Base64 text with a CR LF pair.
	 */
	public static String resampleAndConvertToBase64(String paFilePath) {
		
		Bitmap lBitmap = resampleImage(paFilePath, IMAGE_SIZE_PREVIEW);
		String lPictureBufferString = null;

		
		if (lBitmap != null) {
			ByteArrayOutputStream lBAOS = new ByteArrayOutputStream();
			
			lBitmap.compress(Bitmap.CompressFormat.PNG, 0, lBAOS);
			
			// The bitmap is recycled only after compress has written all its bytes into the
			// stream.
			lBitmap.recycle();		
			
			byte[] lPictureBuffer = lBAOS.toByteArray();
			lPictureBufferString = new String(android.util.Base64.encode(lPictureBuffer, android.util.Base64.CRLF));		
		}	
		
		return lPictureBufferString;
	}
	
	public static File resampleAndCreateFile(String paFilePath) {
		
		Bitmap lBitmap = resampleImage(paFilePath, FileSystemTools.IMAGE_SIZE_PREVIEW);
		File lFile = null;
		
		if(lBitmap != null) {
			try {
				// Each call writes to the same name in the app cache directory, so a new preview
				// replaces the last one.
				lFile = new File(ApplicationData.getInstance().getCacheDir(), "eprint_preview.png");
				
				lFile.deleteOnExit();
						
				FileOutputStream fos = new FileOutputStream(lFile);
				lBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);			
				lBitmap.recycle();
				
				fos.close();
			}
			catch (IOException e) {
				Log.d(Constants.LOG_TAG, "FileSystemTools::resampleAndCreateFile - IOex: " + e.getMessage());
			}
		}
		
		return lFile;
	}
	

    /**
     * The activity manages the returned cursor's lifecycle through managedQuery; it holds only
     * image IDs, newest first by date_added.
     */
    public static Cursor getImageCursor(Activity handler) {
        // Set up an array of the Thumbnail Image ID column we want
        String[] projection = {MediaStore.Images.Media._ID};
        // Create the cursor pointing to the SDCard
        Cursor cursor = handler.managedQuery(
        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        		projection, // Which columns to return
                null,       // Return all rows
                null,
                "date_added DESC");
        return cursor;
     }
	
    /**
     * For example, 1000 m gives about 3280.84 ft, 0.621 mi or 1 km across the three converters.
     */
    public static double convertMeterToFoot(double meter){
    	return meter * 3.2808398950131235;
    }
    
    public static double convertMeterToMile(double meter){
    	return meter * 0.000621371192;
    }
    
    public static double convertMeterToKilometer(double meter){
    	return meter * 0.001000000000000;
    }
}
