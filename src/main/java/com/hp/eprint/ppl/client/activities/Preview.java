/*
 * Receives a file to print, either from an internal launch that carries a local path in the extras
 * or from another app's VIEW, SEND, SEND_MULTIPLE or GD transfer intent, and resolves it to a
 * readable local path. Content streams are copied into the cache when no readable path can be
 * projected. Browser-previewable files are shown in the WebView, with images first resampled by
 * ResampleTask; other files go straight to DirectorySearch as PrintableData. Intent parsing waits
 * for onAuthorized, which first loads, updates and persists the settings, and it runs only on a
 * fresh launch. Paths inside the application's own data directory are rejected, and mContentPath
 * and mTempFile are carried across recreation through the saved instance state.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.apache.android.commons.io.IOUtils;
import com.hp.com.hpeprintservice.good.R;
import com.hp.eprint.ppl.client.activities.directory.DirectorySearch;
import com.hp.eprint.ppl.client.core.persistence.PersistenceManager;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.GoodPrintableData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.PrintableData;
import com.hp.eprint.ppl.client.data.application.PrintableDataContext;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.FileSystemTools;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.UserMessage;
import com.hp.eprint.ppl.client.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressWarnings("ucd")
public class Preview extends ActivityBase implements GDStateListener {

    /**
     * Serves both as the intent extra read for internal launches and as the saved-state key for
     * mContentPath.
     */
    public static final String LOCAL_FILE_PATH = "local_file_path";
    /**
     * Saved-state key for mTempFile; it is never read from the intent.
     */
    public static final String TEMP_FILE_PATH = "temp_file_path";

	/**
	 * Gives the prefix "Preview::" for the onPause log line.
	 */
	private final String TAG = this.getClass().getSimpleName() + "::";

    private ProgressBar mProgressBar;
    private WebView mWebView;
    private TextView mBottomBar;

    /**
     * Path of the content being previewed; the bottom bar's print action reads it, so it must be
     * set before that bar is tapped.
     */
    private String mContentPath;
	/**
	 * File currently displayed. It is the content file itself, the resampled image produced by
	 * ResampleTask, or a GD file for transfer intents.
	 */
	private File mTempFile;

    /**
     * Kept from onCreate so onAuthorized can tell a fresh launch (null) from a recreation, and
     * parse the intent only once.
     */
    private Bundle mSavedInstanceState;

    public Preview() {
		super(R.layout.preview, false);
    }

	private String getOSVersion() {
		// Replaces every character that is not a word character, whitespace, dot or hyphen with an
		// underscore; for example "8.1(beta)" becomes "8.1_beta_", while "4.4.2" is unchanged.
		return Build.VERSION.RELEASE.replaceAll("[^\\w\\d\\s\\.-]", "_");
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
		// The base class may already have decided to finish the activity; in that case no views
		// are bound.
		if (isFinishing()) {
			return;
		}
		
        Log.d(Constants.LOG_TAG, "Preview::onCreate");

        mProgressBar = (ProgressBar) findViewById(R.id.preview_progressbar);
        mWebView = (WebView) findViewById(R.id.preview_webview);
        mBottomBar = (TextView) findViewById(R.id.preview_bottombar);
        
        showTopBarButton(Constants.TopBarButton.NONE);
        
        // Tapping the bottom bar prints the original content at mContentPath, not the resampled
        // copy, and keeps the file afterwards; this bar is hidden for internal previews.
        mBottomBar.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View v) {
                ArrayList<PrintableData> dataList = new ArrayList<PrintableData>();
                File file = new File(mContentPath);
                PrintableData data = new PrintableData(file);
                data.setDeleteAfterPrint(false);
                dataList.add(data);
                startDirectorySearch(dataList);
            }
        });

        // The WebView is configured here because onValidContent may load into it once onAuthorized
        // parses the intent.
        initWebView();
        mSavedInstanceState = savedInstanceState;
    }

    private void initWebView() {
    	
    	// The progress bar stays visible with the current percentage until the page reports 100,
    	// then it is hidden.
    	mWebView.setWebChromeClient(new WebChromeClient() {

    		@Override
    		public void onProgressChanged(WebView view, int progress) {

    			if (progress == 100) {
    				mProgressBar.setVisibility(View.GONE);
    			}
    			else {
    				mProgressBar.setVisibility(View.VISIBLE);
    				mProgressBar.setProgress(progress);
    			}

    		}
    	});

        // Overview mode together with the wide viewport makes the page start zoomed out to fit the
        // screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View view) {
              return true;
           }
        });
    }


    /**
     * Determines how the activity was called, externally or internally
     */
    private void parseIntent() {
    	Log.d(Constants.LOG_TAG, "Preview::parseIntent");

		// An intent counts as internal only when it has no action and does have extras. Anything
		// else, including an intent with neither, takes the external path, where a missing action
		// ends in onInvalidContent.
		if ((getIntent().getAction() == null) && (getIntent().getExtras() != null)) {
			parseInternalIntent();
		}
		else {
			parseExternalIntent();
		}
    }

    /**
     * Internal preview always uses local file path
     */
    private void parseInternalIntent() {
        Log.d(Constants.LOG_TAG, "Preview::parseInternalIntent");

        // This repeats the extras check from parseIntent, so direct callers also get the error
        // dialog instead of a null dereference.
        if (getIntent().getExtras() == null) {
            onInvalidContent();
            return;
        }

        // Internal previews hide the print bar, so they only display the file.
        mBottomBar.setVisibility(View.GONE);
        
        Bundle extras = getIntent().getExtras();
        // The path must be present and must lie outside the application's data directory;
        // otherwise the error dialog is shown.
        if (extras.getString(LOCAL_FILE_PATH) != null && !isProtectedPath(extras.getString(LOCAL_FILE_PATH))) {
            onValidContent(extras.getString(LOCAL_FILE_PATH));
            return;
        }

        onInvalidContent();
    }

    /**
     * Split intent is SEND
     * Split intent is SEND_MULTIPLE
     * Split intent is VIEW
     * Intent is GD File open
     */
    private void parseExternalIntent() {
        Log.d(Constants.LOG_TAG, "Preview::parseExternalIntent");
        Intent incomingIntent = getIntent();

        // If application data or settings are missing, only an error is logged, and the activity
        // stays open with nothing loaded.
        ApplicationData appData = ApplicationData.getInstance();
        if (appData != null) {
        	ApplicationSettings appSettings = appData.getApplicationSettings();
        	if (appSettings != null) {
        		// Every external entry records the print source before it is dispatched by action.
        		appSettings.setPrintSource("OPENIN");

        		if (incomingIntent == null || incomingIntent.getAction() == null) {
        			onInvalidContent();
        		} else if (incomingIntent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
        			parseViewIntent();
        		} else if (incomingIntent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
        			parseSendIntent();
        		} else if (incomingIntent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
        			parseSendMultipleIntent();
        		} else if (incomingIntent.getAction().equalsIgnoreCase("good.transfer_file")) {
                    // For GD transfers, the path comes from an extra named like the action, and
                    // the file goes straight to DirectorySearch without a preview.
                    parseGoodIntent(getIntent().getStringExtra("good.transfer_file"));
        		} else {
        			onInvalidContent();
        		}
        	} else {
        		Log.e(Constants.LOG_TAG, "Preview::parseExternalIntent no ApplicationSettings");
        	}
        } else {
        	Log.e(Constants.LOG_TAG, "Preview::parseExternalIntent no ApplicationData");
        }
    }

    private void parseGoodIntent(String path) {
        Log.d(Constants.LOG_TAG, "Preview::parseGoodIntent");
        ArrayList<PrintableData> dataList = new ArrayList<PrintableData>();
		// The secure-container file class is stored in the java.io.File field, so it is used
		// through that type from here on.
		mTempFile = new com.solmetro.gd.file.File(path);
        GoodPrintableData data = new GoodPrintableData(mTempFile);
        data.setDeleteAfterPrint(false);
        dataList.add(data);
        startDirectorySearch(dataList);
    }
    
    /**
     * File is viewed directly from some application and we've been given main intent. Start directory page with received file.
     */
    private void parseViewIntent() {
        Log.d(Constants.LOG_TAG, "Preview::parseViewIntent");
        // VIEW and SEND intents share the same single-Uri handling.
        parseShareIntent();
    }

    /**
     * File share is requested, start directory page with received file 
     */
    private void parseSendIntent() {
        Log.d(Constants.LOG_TAG, "Preview::parseSendIntent");
        parseShareIntent();
    }

    /**
     * Several files are shared -> create printable data, show directory page
     */
    private void parseSendMultipleIntent() {
        Log.d(Constants.LOG_TAG, "Preview::parseSendMultipleIntent");

        // Each Uri must resolve through getProjectedPath. A single unresolvable or protected entry
        // aborts the whole batch with the error dialog, and no file is sent.
        if (getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM) == null) {
            onInvalidContent();
            return;
        }
        
        ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        ArrayList<PrintableData> dataList = new ArrayList<PrintableData>();

        for (Uri uri : uriList) {
            String path = getProjectedPath(uri);
            if (path == null) {
                onInvalidContent();
                return;
            }
            File file = new File(path);
            PrintableData data = new PrintableData(file);
            data.setDeleteAfterPrint(false);
            dataList.add(data);
        }

        startDirectorySearch(dataList);
    }

    // Share intent received from other application, which requires content to be retrieved
    private void parseShareIntent() {
        Log.d(Constants.LOG_TAG, "Preview::parseShareIntent");

        // Both steps must succeed; a missing Uri or an unresolvable path ends in the error dialog.
        Uri incomingUri = parseContentUri();
        if (incomingUri == null) {
            onInvalidContent();
            return;
        }

        String path = parseContentPath(incomingUri);
        if (path == null) {
            onInvalidContent();
            return;
        }

        //path retrieved, proceed with preview page logic
        onValidContent(path);
    }

    /**
     * @return Uri received in intent or null
     */
    private Uri parseContentUri() {
        Log.d(Constants.LOG_TAG, "Preview::parseContentUri");

        Uri incomingUri = null;
        // Sources are tried in order: intent data, then the EXTRA_STREAM parcelable, then
        // EXTRA_TEXT parsed as a URI string. Text with an http or https scheme later yields no
        // path.
        if (getIntent().getData() != null) {
            Log.d(Constants.LOG_TAG, "Preview::parseContentUri from Data");
            incomingUri = getIntent().getData();
        } else if (getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            Log.d(Constants.LOG_TAG, "Preview::parseContentUri from Stream");
            incomingUri = getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
        } else if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
            Log.d(Constants.LOG_TAG, "Preview::parseContentUri from Text");
            incomingUri = Uri.parse(String.valueOf(getIntent().getStringExtra(Intent.EXTRA_TEXT)));
        } else {
            Log.e(Constants.LOG_TAG, "Preview::parseContentUri no Uri!");
        }

        return incomingUri;
    }

    /**
     * @param incomingUri URI used to find the Path form the Content
     * @return Path form the incoming URI or null if there was an Error
     */
    private String parseContentPath(Uri incomingUri) {
        Log.d(Constants.LOG_TAG, "Preview::parseContentPath");

        String path = null;
        // A Uri without a scheme cannot be classified, so it resolves to no path.
        if (incomingUri == null || incomingUri.getScheme() == null) {
            return null;
        }

        if (incomingUri.getScheme().equalsIgnoreCase("content")) {
            Log.d(Constants.LOG_TAG, "Preview::parseContentPath scheme Content");

            // The MediaStore DATA column is tried first. If that does not give an existing,
            // readable, non-empty regular file, the stream is copied into the cache instead.
            path = getProjectedPath(incomingUri);
            boolean invalidPathProjected = isInvalidPath(path);
            if (invalidPathProjected) {
            	// no readable path, copy the content into a temporary cache file
            	try {
	                InputStream inputStream = getContentResolver().openInputStream(incomingUri);

	                String filetype;
	                // A MIME type declared in the intent takes precedence over the one the content
	                // resolver reports.
	                if (getIntent().getType() != null) {
	                	filetype = getIntent().getType();
	                } else {
	                	filetype = getContentResolver().getType(incomingUri);
	                }
	                Log.d(Constants.LOG_TAG, "Preview::parseContentPath type: "+filetype);
	                
	                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(filetype);
	                
	                Log.d(Constants.LOG_TAG, "Preview::parseContentPath entension: "+extension);
	                // Falls back to the local table for types the platform map lacks; for example
	                // "text/csv" gives "csv", and anything unknown stays null.
	                if (extension == null) {
	                	extension = getExoticExtension(filetype);
	                	Log.d(Constants.LOG_TAG, "Preview::parseContentPath exotic entension: "+extension);
	    			}
        			// The copy always gets the same name, for example "tempFile.pdf", or plain
        			// "tempFile" without an extension, so each new copy overwrites the previous
        			// one.
        			File temp = new File(ApplicationData.getInstance().getCacheDir(), "tempFile" + (extension != null ? "." + extension : ""));
        			temp.getParentFile().mkdirs();
        			temp.deleteOnExit();

        			OutputStream outputStream = new FileOutputStream(temp);
        			IOUtils.copy(inputStream, outputStream);
        			inputStream.close();

                    // The path switches to the copy only after the copy finishes. If any exception
                    // occurs, the invalid projected value is returned, and onValidContent then
                    // rejects it.
                    path = temp.getPath();
            	} catch (Exception e) {
            	}
            }

        } else if (incomingUri.getScheme().equalsIgnoreCase("file")) {
            Log.d(Constants.LOG_TAG, "Preview::parseContentPath scheme File");
            // File Uris go through the same projection and protected-path check as content Uris,
            // but no copy is made.
            path = getProjectedPath(incomingUri);

        } else if (incomingUri.getScheme().toLowerCase().equals("http") || incomingUri.getScheme().toLowerCase().equals("https")) {
            // Web URLs are only logged; the path stays null, so the caller shows the error dialog.
            Log.d(Constants.LOG_TAG, "Preview::parseContentPath scheme HTTP/HTTPS");
        }

        return path;
    }

    private void onValidContent(String incomingPath) {
        Log.d(Constants.LOG_TAG, "Preview::onValidContent " + incomingPath);
        
        mContentPath = incomingPath;
        // mTempFile mirrors the content file until ResampleTask replaces it with the resampled
        // image.
        mTempFile = new File(mContentPath);
        if (isInvalidFile(mTempFile)) {
            onInvalidContent();
            return;
        }

        // The file name decides the route: previewable images are resampled in the background,
        // other previewable files load directly, and everything else goes straight to
        // DirectorySearch, which finishes this activity.
        if (Util.isWebviewPreviewableFile(Util.getFileName(mContentPath))) {
        	if (Util.isImageExtension(Util.getExtension(incomingPath))) {
                new ResampleTask().execute(mContentPath);
        	} else {
        		refreshWebView(mContentPath);
        	}
        } else {
            ArrayList<PrintableData> dataList = new ArrayList<PrintableData>();
            File file = new File(mContentPath);
            PrintableData data = new PrintableData(file);
            data.setDeleteAfterPrint(false);
            dataList.add(data);
            startDirectorySearch(dataList);
        }
    }

    private void onInvalidContent() {

        // Both the OK and cancel paths of the message finish the activity, so invalid content
        // always closes the preview.
        new UserMessage(getString(R.string.preview_invalidcontent), this, UserMessage.MessageCodePriorityLevel.ERROR) {

            @Override
            public void onClickOK() {
                Preview.this.finish();
            }

            @Override
            public void onCancel() {
                Preview.this.finish();
            }
        };
    }

    private void startDirectorySearch(ArrayList<PrintableData> dataList) {
        Log.d(Constants.LOG_TAG, "Preview::startDirectorySearch");
        // Only the id of the newly created context travels in the intent; the data list stays in
        // the context held by ApplicationData.
        PrintableDataContext incomingContext = ApplicationData.getInstance().createPrintableDataContext();
        incomingContext.setPrintableDataList(dataList);
        
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DirectorySearch.class);
        intent.putExtra("ePrint_PrintableDataContextId", incomingContext.getId());
        startActivity(intent);

        // Finishing here removes the preview from the back stack once the directory page opens.
        finish();
    }

	@Override
    public void onAuthorized() {
    	
		Log.e(Constants.LOG_TAG, "Preview::onAuthorized()");
 
		
        String appVersion;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e(Constants.LOG_TAG, "Preview::onAuthorized() - Package name not found", e1);
			// If the package cannot be found, the stored version is compared against "1.0.0"
			// instead.
			appVersion = "1.0.0";
		}
		
		Log.d(Constants.LOG_TAG, "Preview::onAuthorized() " );

        
		PersistenceManager persistMgr = new PersistenceManager(getApplicationContext());
        
		// Retrieve the Application Settings that contains the App version
		Log.d(Constants.LOG_TAG, "Preview::onAuthorized() Trying to retrieve ApplicationSettings");
		// The stored settings may be absent, so the null check below creates base settings for the
		// current version.
		ApplicationData.getInstance().setApplicationSettings(persistMgr.retrieveData(ApplicationSettings.class));

		if (ApplicationData.getInstance().getApplicationSettings() == null) {
			// there is no persisted copy of settings, so create base settings for this app version
			ApplicationData.getInstance().setApplicationSettings(ApplicationData.getInstance().createBaseAppSettings(appVersion));
		}

		// keep the stored app version in line with the installed one
		if (!ApplicationData.getInstance().getApplicationSettings().getApplicationVersion().equals(appVersion)) {
			ApplicationData.getInstance().getApplicationSettings().replaceApplicationVersion(appVersion);
		}
		
        // The stored user-agent OS version is compared with the sanitized release string from
        // getOSVersion and replaced when they differ.
        boolean userAgentOSVersionChanged = !ApplicationData.getInstance().getApplicationSettings().getUserAgentOSVersion().equals(getOSVersion());
        if (userAgentOSVersionChanged) {
            ApplicationData.getInstance().getApplicationSettings().replaceUserAgentOSVersion(getOSVersion());
        }

		// Settings are persisted after both version updates, so the stored copy matches the
		// running app and OS.
		ApplicationData.getInstance().persist(ApplicationData.PersistenceType.SETTINGS);
		
        GoodApplicationData.getInstance().retrieveClasses();

        // The superclass hook runs only after the settings are loaded, corrected and saved.
        super.onAuthorized();

        //do things only once for the lifetime of the activity,
		// not when it is restored from a saved state

		if (mSavedInstanceState == null) {
	        ApplicationData appdata = ApplicationData.getInstance();
	        
	        //retrieve print settings of the enterprise directory, if any
	        Directory enterpriseDirectory = appdata.getDirectoryList().getEnterpriseDirectory();
	        if ( enterpriseDirectory != null ) {
	            appdata.getPrintSettings(enterpriseDirectory);
	        }
	        
	        // On recreation, parsing is skipped; the content instead comes back through
	        // onRestoreInstanceState and the restored WebView state.
	        parseIntent();
        }
    }

    @Override
    public void onPause() {
    	super.onPause();
    	Log.e(Constants.LOG_TAG, TAG + "onPause");
    }

    // Helper methods
    private boolean isInvalidPath(String path) {
        return (path == null) || isInvalidFile(new File(path));
    }

    private boolean isInvalidFile(File file) {
        // A file is valid only if it exists, is a regular file, is readable and has at least one
        // byte; a zero-length file is rejected.
        return (file == null || !file.exists() || !file.isFile() || !file.canRead() || file.length() <= 0);
    }

    private void refreshWebView(String contentPath) {
        mWebView.loadUrl("file://" + contentPath);
    }

    /**
     * Resolves the file system path of the given Uri, or null if it can't be
     * resolved or points into this application's protected directory.
     */
    private String getProjectedPath(Uri uri) {
    	
        if (uri == null) {
            return null;
        }
        
        String path;
        // Only the MediaStore DATA column is requested, since that column holds the file system
        // path.
        String[] projection = {MediaStore.Images.Media.DATA};

        Uri queryUri = Uri.parse(uri.toString());

        
        Log.d(Constants.LOG_TAG, "Preview::getProjectedPath - uri: " + uri.toString() + "\n\tqueryUri: " + queryUri.toString());
        
        // When the query returns no cursor, the Uri's own path is used if that file is readable;
        // otherwise the result is null.
        Cursor cursor = managedQuery(queryUri, projection, null,null,null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty result set gives null rather than throwing.
            path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } else if (new File(uri.getPath()).canRead()) {
            path = uri.getPath();
        } else {
            path = null;
        }

        // A resolved path inside the application's data directory is turned into null, the same as
        // an unresolvable path.
        return (isProtectedPath(path)) ? null : path;
    }

    /**
    *  Check if path is in a protected directory for this application. To avoid file
    *  type of attacks where the only intentional operation is to get files to print.
	 */
    private boolean isProtectedPath(String path) {
    	
    	// A null path is reported as not protected; callers handle null separately.
    	if (path == null) {
    		return false;
    	}
    	
    	File mPathFile = null, mPathFileParent = null;
    	File appDir = null, appDirCanonical = null;
    	boolean symOrLinkCheck = false;
    	
		// The check uses two forms of the target: its absolute path and its canonical path, with
		// symbolic links and ".." resolved.
		mPathFile = new File(path).getAbsoluteFile(); 
		try {
			// If canonicalization fails, that candidate stays null, and isWithinDirectory skips
			// it.
			mPathFileParent = mPathFile.getCanonicalFile();
		} catch(IOException e) {
		}
	
		ApplicationData appData = ApplicationData.getInstance();
		// The base is the parent of the files directory, for example "/data/data/pkg" for
		// "/data/data/pkg/files". It is also checked in absolute and canonical form.
		appDir = appData.getFilesDir().getParentFile().getAbsoluteFile();
		try {
			appDirCanonical = appDir.getCanonicalFile();
		} catch(IOException e) {
		}
		
		File[] candidates = {mPathFile, mPathFileParent};
		File[] bases = {appDir, appDirCanonical};
		// All four candidate-and-base pairs are tried, and any single match marks the path as
		// protected.
		for (File candidate : candidates) {
			for (File base : bases) {
				if (isWithinDirectory(candidate, base)) {
					symOrLinkCheck = true;
				}
			}
		}
		
		return symOrLinkCheck;
		
    }

    private boolean isWithinDirectory(File file, File dir) {
    	if (file == null || dir == null) {
    		return false;
    	}
    	String filePath = file.getPath();
    	String dirPath = dir.getPath();
    	String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    	// This is a plain string test. With dir "/data/data/pkg", both "/data/data/pkg" and
    	// "/data/data/pkg/files/a" match. "/data/data/pkgx/a" does not match, because the prefix
    	// includes the trailing separator.
    	return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }
    
    /**
     * Extensions for mime types that MimeTypeMap doesn't know
     */
    private String getExoticExtension(String type) {
    	// "text/csv" is matched without regard to case, and null returns null.
    	if ("text/csv".equalsIgnoreCase(type)) {
    		return "csv";
    	}
    	return null;
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView state goes into the same bundle, so restoring it brings the displayed page
        // back without reloading the intent.
        mWebView.saveState(outState);
        // An empty path is not saved, so after a restore mContentPath reads as null.
        if ((mContentPath != null) && (mContentPath.length() != 0)) {
            outState.putString(LOCAL_FILE_PATH, mContentPath);
        }
        // The temp path is saved only while the file still exists on disk.
        if ((mTempFile != null) && mTempFile.exists()) {
            outState.putString(TEMP_FILE_PATH, mTempFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
        mContentPath = savedInstanceState.getString(LOCAL_FILE_PATH);
        mTempFile = ((savedInstanceState.getString(Preview.TEMP_FILE_PATH) != null) ? new File(savedInstanceState.getString(Preview.TEMP_FILE_PATH)) : null);
    }
    
    /**
     * Resamples an image on a background thread behind a modal progress dialog, then shows the
     * resampled file or the error dialog.
     */
    private class ResampleTask extends AsyncTask<String, Void, File> {
    	
    	ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(Preview.this);
            mProgressDialog.setMessage(getText(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(false);
					finish();
				}
			});
            mProgressDialog.show();
        }

        @Override
        protected File doInBackground(String... params) {
            // params[0] is the content path passed from onValidContent.
            return FileSystemTools.resampleAndCreateFile(params[0]);
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);

            mProgressDialog.dismiss();
            
            // The resampled file replaces mTempFile and is the one displayed and saved, while
            // mContentPath keeps the original for printing.
            mTempFile = result;
            
            // A null or empty result fails the validity check and shows the error dialog.
            if (isInvalidFile(mTempFile)) {
                onInvalidContent();
            }
            else {
                refreshWebView(mTempFile.getPath());
            }
        }
    }
}
