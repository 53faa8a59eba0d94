/*
 * Shows the entries of one directory at a time in a list, and lets the user move into
 * subdirectories, go back up, and delete checked entries. open() is the single place that reloads
 * the view. It clears and refills mfiles, the same list object HDBaseAdapter displays, and each
 * change is followed by a refresh message posted to mOperationHandler. Checking a row's box puts
 * the activity into multi-select, which blocks open() until the selection ends. The delete button
 * confirms through a managed dialog, then a message starts a background thread, and its completion
 * message updates the list on the handler's thread.
 */
package com.telrelix.xbox.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.config.PathConfig;
import com.telrelix.util.FileComparator;
import com.telrelix.util.FileUtil;
import com.telrelix.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lt.update.UpdateActivity;

public class JMExplorerActivity extends Activity implements AdapterView.OnItemClickListener{
	private static final String TAG = "HDExplorer";
	/**
	 * Set to this in onCreate before init() runs, and used as the context for every resource
	 * lookup.
	 */
	Activity mContext;
	
	private boolean misFullScreen = true;
	
	private Button btnDel = null;
	private Button btnCancel = null;
	private ImageView btnBack = null;
	private RelativeLayout rlBtnArea = null;
	
	//File operate actions
	private final int FOLDER_CREATE = 0;
	private final int FILE_RENAME = 1;
	private final int FILE_DETAILS = 2;
	private final int FILE_DELETE = 3;
	private final int FILE_DELETE_SELECT = 4;
	private final int SEARCH_FOR = 5;
	
	/**
	 * The very list instance handed to HDBaseAdapter, so adding to or removing from it here
	 * changes what the list view shows once a refresh message is handled.
	 */
	List<File> mfiles = null;
	/**
	 * Used as a stack: open() pushes the parent of the directory it has just opened (opening /a/b
	 * pushes /a), and backward() pops and reopens the last entry.
	 */
	List<File> mbackwardfiles = null;
	List<File> mforwardfiles = null;
	List<File> mCopyOrCutFiles = null;
	
	HDBaseAdapter madapter = null;
	private File mCurrentPathFile = null;
	private File mRenameFile = null;
	private File mDetailFile = null;
	private File mDeleteFile = null;
	private File mCutOrCopyFile = null;
	
    private final static int ACTION_NONE = 0;
    private final static int ACTION_CUT = 1;
    private final static int ACTION_COPY = 2;

	private int mAction = ACTION_NONE;
	
	TextView tvFileName = null;
	private LinearLayout llSelectFileArea = null;
	private TextView tvSelectFileNums = null;

	private LinearLayout llStatus = null;
	
	ListView mListView = null;
	TextView mEmptyView = null;
	
	private ProgressDialog waitDialog = null;
	
	private boolean isOperateAction = false;
	/**
	 * True while at least one checkbox is checked; open() returns early while it is set, so rows
	 * cannot navigate during a selection.
	 */
	private boolean isMultiSelect = false;
	
	private boolean isCopyOrCutAction = false;
	/**
	 * These are handler message codes, a separate space from dialog ids; DELETE_SELECT_START also
	 * serves as the dialog id passed to showDialog.
	 */
	private static final int DELETE_SELECT_COMPLETE = 2;
	private static final int DELETE_SELECT_START = 4;
	
	private static final int NOTIFY_DATA_SET_CHANGED = 5;
	private static final int NOTIFY_DATA_SET_INVALIDATED = 6;
	
	/**
	 * Built with the no-argument Handler constructor while the activity is created, so its
	 * messages run on the main thread's looper.
	 */
	private Handler mOperationHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the handler's thread after the background delete: it takes the deleted files
			// (msg.obj) out of the list, hides the wait dialog, leaves multi-select and drops the
			// position flags, because the positions no longer match the shortened list.
			case DELETE_SELECT_COMPLETE:
				for(File file : (List<File>) msg.obj){
					deleteItem(file);
				}
				waitDialog.cancel();
				isMultiSelect = false;
				rlBtnArea.setVisibility(View.GONE);
				madapter.clearSelectFlags();
				madapter.notifyDataSetChanged();
				break;
                // Posted from the confirm dialog's Yes button, so the delete starts only after
                // that click handler has returned.
                case DELETE_SELECT_START:
                    deleteSelectFiles();
                    break;
                case NOTIFY_DATA_SET_CHANGED:
                	madapter.notifyDataSetChanged();
                	break;
                case NOTIFY_DATA_SET_INVALIDATED:
                	madapter.notifyDataSetInvalidated();
                default:
				break;
			}
		};
	};
	
	static final public int RESULT_SETTING = 4001;
	private static final int REQ_SYSTEM_SETTINGS = 0;

	
	/**
	 * Static, so it is shared by every instance; open() reads it on each load, and when it is
	 * false any entry whose isHidden() is true is skipped.
	 */
	public static boolean misShowHiddenFiles = false;
	
	private static final int MENU_INDEX_SELECT_ALL = 0;
	private static final int MENU_INDEX_HIDE_OR_SHOW_FILES = 1;
	private static final int MENU_INDEX_NEW_FLOADER = 2;
	private static final int MENU_INDEX_SETTING = 3;
	private static final int MENU_INDEX_MORE = 4;
	
	
	private static long exitTime = 0;
	
	boolean isSearching = false;
	File searchDir;
	List<File> searchResultFiles = new ArrayList<File>();
    String mSearchKey = "";

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(FileUtil.getResourceId(this, "layout", "activity_filemanager" ));
		init();
	}
	

	
	public void init(){
		Log.i(TAG, "init");
		tvFileName = (TextView) findViewById(FileUtil.getResourceId(mContext, "id", "tv_file_name"));
		// Only the initial text; open() replaces it with the absolute path of each directory it
		// loads.
		tvFileName.setText(PathConfig.mSDCardPath);
		
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(FileUtil.getResourceId(mContext, "string", "waiting")));
		// Not cancelable, so the user cannot dismiss it during the background delete; only the
		// DELETE_SELECT_COMPLETE case closes it.
		waitDialog.setCancelable(false);
		
		mEmptyView = (TextView)findViewById(FileUtil.getResourceId(mContext, "id", "empty"));
	    mListView = (ListView)findViewById(FileUtil.getResourceId(mContext, "id", "listview"));
	    registerForContextMenu(mListView); // 长按
	    // The list view shows mEmptyView whenever the adapter count is zero, for example in an
	    // empty directory or one whose listing returned null.
	    mListView.setEmptyView(mEmptyView);
		
		mfiles = new ArrayList<File>();
		madapter = new HDBaseAdapter(this,mfiles);
		
		mListView.setVisibility(View.VISIBLE);
		mListView.setAdapter(madapter);
		
		btnDel = (Button)findViewById(FileUtil.getResourceId(mContext, "id", "btn_delete"));
		btnCancel = (Button)findViewById(FileUtil.getResourceId(mContext, "id", "btn_cancel"));
		rlBtnArea = (RelativeLayout)findViewById(FileUtil.getResourceId(mContext, "id", "btn_area"));
		
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing checked the click does nothing; otherwise the managed dialog for
				// DELETE_SELECT_START is created once by onCreateDialog and reused after that.
				if(madapter.hasItemSelect()){
					showDialog(DELETE_SELECT_START);
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same exit from multi-select as the back key in onKeyDown: flags cleared, flag
				// dropped, buttons hidden and a redraw posted so the checkboxes uncheck.
				madapter.clearSelectFlags();
				isMultiSelect = false;
				rlBtnArea.setVisibility(View.GONE);
				mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
			}
		});
		
		btnBack = (ImageView) findViewById(FileUtil.getResourceId(mContext, "id", "imgBtn_back"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent();
				intent.setClass(JMExplorerActivity.this, UpdateActivity.class);
				startActivity(intent);
			}
		});

		mbackwardfiles = new ArrayList<File>();
		mforwardfiles = new ArrayList<File>();
		
		llStatus = (LinearLayout) findViewById(FileUtil.getResourceId(mContext, "id", "status_content"));

		llSelectFileArea = (LinearLayout) findViewById(FileUtil.getResourceId(mContext, "id", "ll_select_file"));

		// isMultiSelect still has its initial false at this point, so the selection area starts
		// hidden.
		if(isMultiSelect){
			llSelectFileArea.setVisibility(View.VISIBLE);
		}else{
			llSelectFileArea.setVisibility(View.GONE);
		}

		tvSelectFileNums = (TextView) findViewById(FileUtil.getResourceId(mContext, "id", "tv_select_file_nums"));

		// Passes false so the backward stack starts empty at the starting directory.
		open(new File(PathConfig.mSDCardPath), false);
	}
	
	
	private void addItem(File f){
		Log.i(TAG, "addItem");
		mfiles.add(f);
		// The refresh is posted to the handler rather than made directly, so the adapter is told
		// on the thread that owns the handler.
		mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
	}
	
	private void deleteItem(File f){
		Log.i(TAG, "deleteItem");
		if(mfiles.remove(f)){
			mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
		}
	}
	
	private void deleteAllItems() {
		Log.i(TAG, "deleteAllItems");
		mfiles.clear();
		mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
	}
	
	
	/**
	 * Checks run in order: null, missing or unreadable target; not a directory (so tapping a plain
	 * file does nothing); multi-select active. Any one of them leaves the current list untouched.
	 */
	private void open(File f,boolean misAddToBackWardFiles){
		Log.i(TAG, "open");
		if (f == null || !f.exists() || !f.canRead()) {
			return;
		}
		if(!f.isDirectory()) return;
		
		if(isMultiSelect) return;
		
		//clear old data
		deleteAllItems();
		mCurrentPathFile = f;
		setTitle(mCurrentPathFile.getAbsolutePath());
		tvFileName.setText(mCurrentPathFile.getAbsolutePath());
		
		// add the backward file list
		if(misAddToBackWardFiles){
			mbackwardfiles.add(mCurrentPathFile.getParentFile());
		}
		File[] files = f.listFiles();
		// listFiles() gives null when a readable directory still cannot be listed; it then stays
		// empty.
		if(files == null) return;
		// FileComparator decides the display order; each kept entry then goes through addItem,
		// which posts one refresh message per entry.
		Arrays.sort(files, new FileComparator());
		for (File file : files) {
			if(misShowHiddenFiles){
				addItem(file);
			}else{
				if(!file.isHidden()){
					addItem(file);
				}
			}
		}
        
	}

	/**
	 * The paths are compared as absolute-path strings. At PathConfig.mSDCardPath the back key
	 * leaves for UpdateActivity, while other callers get a toast. At PathConfig.mRootPath nothing
	 * happens. Anywhere else the parent is opened and pushed onto the backward stack.
	 */
	public void upward(boolean isBackKey) {
		if( mCurrentPathFile.getAbsolutePath().equals(PathConfig.mSDCardPath) ){

			if(isBackKey) {
				Intent intent = new Intent(); 
				intent.setClass(this, UpdateActivity.class); 
				startActivity(intent);
				finish();
			} 
			else {
				Toast.makeText(
						JMExplorerActivity.this,
						FileUtil.getResourceId(mContext,"string","toast_root_dir_tips")
						, Toast.LENGTH_SHORT).show();
			}
			
		} else {
			if(mCurrentPathFile.getAbsolutePath().equals(PathConfig.mRootPath)){
			}else{
				open(mCurrentPathFile.getParentFile(), true);
			}
		}
	}

	/**
	 * Pops the last backward entry, opens it and appends it to mforwardfiles; the pop happens even
	 * if open() returns early, for example during multi-select.
	 */
	public void backward(){
		if (isSearching){
			if (mbackwardfiles.size()>0){
				if(mbackwardfiles.size()>1){
					File backpathFile = mbackwardfiles.get(mbackwardfiles.size()-1);
					open(backpathFile, false);
					mforwardfiles.add(backpathFile);
					mbackwardfiles.remove(mbackwardfiles.size()-1);
				}
				else {
					// When searching with exactly one entry left, the current path is reset to
					// searchDir and the stack emptied without reloading the list.
					mCurrentPathFile = searchDir;
					mbackwardfiles.clear();
				}
			}
		}
		else {
			if (mbackwardfiles.size()>0){
				File backpathFile = mbackwardfiles.get(mbackwardfiles.size()-1);
				open(backpathFile, false);
				mforwardfiles.add(backpathFile);
				mbackwardfiles.remove(mbackwardfiles.size()-1);
			}
		}
	}
	
	public void refresh(){
		if(mCurrentPathFile != null){
			open(mCurrentPathFile, false);
		}
	}
	
	
	/**
	 * Matches by name only against the current directory's entries, so a file of the same name
	 * elsewhere still counts; an unlistable directory gives false.
	 */
	public boolean checkFileExist(File f){
		boolean ret = false;
		File[] files = mCurrentPathFile.listFiles();
		if(files == null) return ret;
		for (File file : files) {
			if(f.getName().equals(file.getName())){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns null unless both files are non-null and dest is a directory; for src /a/x.txt and
	 * dest /b the result is "/b/x.txt".
	 */
	public String combineFilename(File src,File dest){
		String destname = null;
		if(src != null && dest != null){
			if(dest.isDirectory()){
				destname = dest.getAbsolutePath()+"/"+src.getName();
			}
		}
		return destname;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the current directory, so the list reflects the current value of
		// misShowHiddenFiles and any changes on disk.
		if(requestCode == REQ_SYSTEM_SETTINGS){
			open(mCurrentPathFile, false);
		}
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onActivityResult");
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			} else {
				int currentOrientation = getResources().getConfiguration().orientation;
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				}
			}
		} catch (Exception ex) {
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown");
		boolean handled = true;

		
		switch (keyCode) {
		// Back is always consumed (handled stays true). It first ends multi-select if active;
		// otherwise it goes up a level, and at PathConfig.mSDCardPath it leaves for
		// UpdateActivity.
		case KeyEvent.KEYCODE_BACK:
			if(isMultiSelect){
				madapter.clearSelectFlags();
				isMultiSelect = false;
				rlBtnArea.setVisibility(View.GONE);
				mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
			} else {
				upward(true);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		
		return handled;
	}
	



	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Log.i("debug", "item onclicked " + v.getId());
		// getItem returns null for an out-of-range position, which the null check turns into a
		// no-op.
		File mselectedFile = madapter.getItem(position);
		if(mselectedFile != null){
			open(mselectedFile, true);
		}
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i(TAG, "onCreateDialog");
		Dialog result = null;

		switch (id) {
		case FILE_DELETE:
			// Returning null here means no dialog is shown for FILE_DELETE until mDeleteFile has
			// been set.
			if(mDeleteFile == null) return null;
	
			String message = getString(FileUtil.getResourceId(mContext, "string", "dialog_file_delete_message"));
			message = String.format(message,mDeleteFile.getName());
			AlertDialog.Builder mdeletedialog = new AlertDialog.Builder(this);
			mdeletedialog.setTitle(FileUtil.getResourceId(mContext, "string", "dialog_file_delete_title"));
			mdeletedialog.setMessage(message);
			mdeletedialog.setPositiveButton(FileUtil.getResourceId(mContext, "string", "button_text_yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						// Removes the file from disk, then from the shown list, then clears the
						// field so a stale target cannot be reused.
						FileUtil.deleteFile(mDeleteFile);
						deleteItem(mDeleteFile);
						mDeleteFile = null;
					}
				}).setNegativeButton(FileUtil.getResourceId(mContext, "string", "button_text_no"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
			  });
			result = mdeletedialog.create();
			break;
		case DELETE_SELECT_START:
			AlertDialog.Builder mdeleteselectdialog = new AlertDialog.Builder(this);
			mdeleteselectdialog.setTitle(FileUtil.getResourceId(mContext, "string", "dialog_file_delete_title"));
			mdeleteselectdialog.setMessage(FileUtil.getResourceId(mContext, "string", "dialog_delete_select_files_message"));
			mdeleteselectdialog.setPositiveButton(FileUtil.getResourceId(mContext, "string", "button_text_yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						// The dialog is closed first and the delete is posted as a message rather
						// than called here.
						dialoginterface.cancel();
						mOperationHandler.sendEmptyMessage(DELETE_SELECT_START);
					}
				}).setNegativeButton(FileUtil.getResourceId(mContext, "string", "button_text_no"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
			  });
			result = mdeleteselectdialog.create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.i(TAG, "onPrepareDialog");
		switch (id) {
		case FILE_DELETE:
			if(mDeleteFile == null) return;
	
			// The cached dialog still holds the message built at creation, so the current
			// mDeleteFile name is formatted in again before each showing.
			String message = getString(FileUtil.getResourceId(mContext, "string", "dialog_file_delete_message"));
			message = String.format(message,mDeleteFile.getName());
			AlertDialog mdeletedialog = (AlertDialog) dialog;
			mdeletedialog.setMessage(message);
			break;

		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	
	/**
	 * Adapter over the activity's file list; it also keeps the per-row checked state used for
	 * multi-select deletion.
	 */
	public class HDBaseAdapter extends BaseAdapter{
		
		public class ListHolder {
			ImageView mfileIcon;
			TextView mfileName;
			TextView mfileSize;
			TextView mfileTime;
			CheckBox mselect;
			RelativeLayout content;
		}
		
		public static final int VIEWMODE_LIST = 0;
		public static final int VIEWMODE_ICON = 1;
		private Context mcontext = null;
		private List<File> mfiles = null;

		/**
		 * Keyed by list position, not by file, so any change to mfiles' contents or order makes
		 * the flags point at other rows; this is why the delete path clears them.
		 */
		private SparseArray<Boolean> selectFlags = new SparseArray<Boolean>();
		
		public HDBaseAdapter(Context context, List<File> files) {
			mcontext = context;
			mfiles = files;
		}
		
		public void setSelectFlags(int position, boolean flag){
			selectFlags.put(position, flag);
		}
		
		public boolean getSelectFlags(int position){
			// A position that was never set reads as unchecked.
			return selectFlags.get(position) == null ? false : selectFlags.get(position);
		}
		
		/**
		 * Walks positions 0 to size-1 in list order, so flags stored for positions past the end of
		 * the list are ignored.
		 */
		public List<File> getSelectItem(){
			List<File> files = new ArrayList<File>();
			for(int i=0;i<mfiles.size();i++){
				if(selectFlags.get(i) != null && selectFlags.get(i)){
					files.add(mfiles.get(i));
				}
			}
			return files;
		}
		
		public void allSelectFlags(){
			for(int i=0;i<mfiles.size();i++){
				selectFlags.put(i, true);
			}
		}
		
		/**
		 * Gives true for an empty list, since no position fails the check.
		 */
		public boolean isAllSelect(){
			boolean result = true;
			for(int i=0;i<mfiles.size();i++){
				if(selectFlags.get(i) == null || !selectFlags.get(i) ){
					result = false;
					break;
				}
			}
			return result;
		}
		
		/**
		 * Gives false for an empty list; the delete button and the checkbox handler both rely on
		 * it.
		 */
		public boolean hasItemSelect(){
			boolean result = false;
			for(int i=0;i<mfiles.size();i++){
				if(selectFlags.get(i) != null && selectFlags.get(i)){
					result = true;
					break;
				}
			}
			return result;
		}
		
		public void clearSelectFlags(){
			selectFlags.clear();
		}
		
		@Override
		public int getCount() {
			int msize = 0;
			if(mfiles != null){
				msize = mfiles.size();
			}
			return msize;
		}

		@Override
		public File getItem(int position) {
			// Out-of-range positions give null instead of throwing; getView returns its view
			// unfilled in that case.
			return position >= 0 && position < getCount() ? mfiles.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListHolder mListHolder;
			
			// Views are recycled: a new row is inflated only when none is offered, and its child
			// views are cached in a ListHolder tag so later binds skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(FileUtil.getResourceId(mcontext,"layout","item_listview"),null);
				mListHolder = new ListHolder();
				mListHolder.mfileIcon = (ImageView)convertView.findViewById(FileUtil.getResourceId(mcontext, "id", "listview_fileicon"));
				mListHolder.mfileName = (TextView)convertView.findViewById(FileUtil.getResourceId(mcontext, "id", "listview_filename"));
				mListHolder.mfileSize = (TextView)convertView.findViewById(FileUtil.getResourceId(mcontext, "id", "listview_filesize"));
				mListHolder.mfileTime = (TextView)convertView.findViewById(FileUtil.getResourceId(mcontext, "id", "listview_filetime"));
				mListHolder.mselect = (CheckBox)convertView.findViewById(FileUtil.getResourceId(mcontext, "id", "select"));
				mListHolder.content = (RelativeLayout)convertView.findViewById(FileUtil.getResourceId(mcontext, "id", "frame_content"));
				convertView.setTag(mListHolder);
			}else{
				mListHolder = (ListHolder)convertView.getTag();
			}

			File f = getItem(position);
			if (f == null) return convertView; 
			int icon = FileUtil.getFileIcon(mcontext,f);

			// A -1 from FileUtil.getFileIcon makes the row ask FileUtil.getApkIcon for a drawable,
			// falling back to the icon_file drawable when none comes back.
			if (icon == -1){ // apk文件
				Drawable drawable = FileUtil.getApkIcon(mcontext, f.getAbsolutePath());
				if (drawable != null){
					mListHolder.mfileIcon.setImageDrawable(drawable);
				}else{
					mListHolder.mfileIcon.setImageResource(FileUtil.getResourceId(mcontext, "drawable", "icon_file"));
				}
			}else{
				mListHolder.mfileIcon.setImageResource(icon);
			}
			mListHolder.mfileName.setText(f.getName());
	
			if(f.isFile()){
				mListHolder.mfileSize.setText(FileUtil.getFileSize(f.length()));
			}else if(f.isDirectory()){
				mListHolder.mfileSize.setText(FileUtil.getDirInfo(mcontext,f));
			}else{
				mListHolder.mfileSize.setText("");
			}
			// The checkbox state is set before its listener is attached; setChecked does not fire
			// an OnClickListener, so binding does not toggle the flag.
			mListHolder.mselect.setChecked(selectFlags.get(position,false));
			// Listeners are reattached on every bind because the row may be recycled for another
			// position; each one captures the final position it was bound to.
			mListHolder.mselect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles this row's flag, then recomputes multi-select from all flags, so
					// unchecking the last box hides the buttons and lets navigation work again.
					setSelectFlags(position, !selectFlags.get(position,false));
					if(hasItemSelect()){
						isMultiSelect = true;
						rlBtnArea.setVisibility(View.VISIBLE);
					}else{
						isMultiSelect = false;
						rlBtnArea.setVisibility(View.GONE);
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same path as onItemClick; while multi-select is active, open() ignores it.
					File mselectedFile = madapter.getItem(position);
					if(mselectedFile != null){
						open(mselectedFile, true);
					}
				}
			});
			mListHolder.mfileTime.setText(FileUtil.getFileTime(f.lastModified()));
			return convertView;
		}
		
	}
	
	
	
	/**
	 * Runs on the handler's thread from the DELETE_SELECT_START message; only the file deletions
	 * happen on the new thread.
	 */
	private void deleteSelectFiles(){
		waitDialog.show();
		// The selected files are copied out before any deletion, and the flags cleared, here on
		// the main thread that the list view reads them on; the deleted files leave mfiles on
		// that thread too, at DELETE_SELECT_COMPLETE.
		final List<File> selectFiles = madapter.getSelectItem();
		madapter.clearSelectFlags(); // 全部置false，否则选中的文件夹根据position，会删除其他文件夹
		new Thread(){
			public void run() {
				for(File file : selectFiles){
					FileUtil.deleteFile(file);
				}
				// The list of deleted files travels as msg.obj, so the completion case removes the
				// same File objects from mfiles.
				mOperationHandler.obtainMessage(DELETE_SELECT_COMPLETE, selectFiles).sendToTarget();
			};
		}.start();
	}
	

}
