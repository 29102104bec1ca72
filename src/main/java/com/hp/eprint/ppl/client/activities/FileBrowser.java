/*
 * Browses external storage starting at its root. onCreate builds a list adapter whose rows show
 * each file's name with a folder or type icon, then lists the root. show replaces both mFolder and
 * the list contents with FileSystemTools' scan of that folder. open descends into folders, rejects
 * files of type OTHER with an error message, or sends the file URI to Preview. Back climbs one
 * level at a time and leaves the screen only from the root.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.FileSystemTools;
import com.hp.eprint.ppl.client.util.UserMessage;

import java.io.File;

/**
 * Files: the folders and readable files of the device's storage, folders first; a folder opens,
 * back goes up, and a printable file opens in the preview, from which it prints.
 */
public class FileBrowser extends ActivityBase {

    /**
     * Top of the browsing tree; back leaves the screen only when mFolder equals it.
     */
    private File mRoot;
    /**
     * Folder currently listed; only show assigns it.
     */
    private File mFolder;
    private ArrayAdapter<File> mAdapter;

    public FileBrowser() {
        super(R.layout.file_browser, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates or reuses the row; the text is then replaced because
                // File.toString would show the full path.
                TextView row = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                row.setText(file.getName());
                // The icon goes on the left side; the three zeros leave the other sides without a
                // drawable.
                row.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? FileSystemTools.getFolderIcon()
                        : FileSystemTools.getFileIcon(file.getName()), 0, 0, 0);
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.file_browser_list);
        list.setAdapter(mAdapter);
        list.setEmptyView(findViewById(R.id.file_browser_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(mAdapter.getItem(position));
            }
        });
        mRoot = Environment.getExternalStorageDirectory();
        show(mRoot);
    }

    private void show(File folder) {
        mFolder = folder;
        ((TextView) findViewById(R.id.file_browser_folder)).setText(folder.getPath());
        // Clearing before addAll makes each visit replace the previous folder's entries instead of
        // appending to them.
        mAdapter.clear();
        mAdapter.addAll(FileSystemTools.scanDirContents(folder));
    }

    private void open(File file) {
        if (file.isDirectory()) {
            show(file);
        } else if (FileSystemTools.getFileType(file.getName()) == Constants.FileType.OTHER) {
            new UserMessage(getString(R.string.preview_invalidcontent), this, UserMessage.MessageCodePriorityLevel.ERROR);
        } else {
            // The file URI travels as data on an ACTION_VIEW intent, but the explicit class means
            // only Preview receives it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            intent.setClass(this, Preview.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // File.equals compares paths. For example, from root/Download one press lists root again,
        // and a second press leaves the screen.
        if (mFolder.equals(mRoot)) {
            super.onBackPressed();
        } else {
            show(mFolder.getParentFile());
        }
    }
}
