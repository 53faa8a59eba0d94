/*
 * Shows the apps installed on the device as a list of icon, name and size rows, each with an
 * uninstall control that asks for confirmation and then hands the package name to
 * SysCaller.callUninstall. The app list is read on a worker thread through
 * FileUtil.getInstallAppInfo and posted to mHandler, which swaps it into mSimpleAppInfos, hides
 * the progress bar, updates the count text and refreshes the adapter on the main thread. onCreate
 * registers the ReceiverManager receiver and registers mHandler with GobalData, and onDestroy
 * undoes both. The handler also takes ReceiverManager's app-added and app-removed codes and
 * reloads the whole list on them, so a finished uninstall shows up as a fresh load.
 */
package com.telrelix.xbox.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.global.GobalData;
import com.telrelix.model.SimpleAppInfo;
import com.telrelix.receiver.ReceiverManager;
import com.telrelix.util.FileUtil;
import com.telrelix.util.Log;
import com.telrelix.util.SysCaller;

import java.io.File;
import java.util.ArrayList;

/**
 * 游戏管理界面中的Activity
 */
public class AppManagerActivity extends Activity {
	
	private static final String TAG = "AppManagerActivity";
	
	private ListView mListView = null;
	private TextView tvTitle = null;
	private TextView tvNum = null;
	private Button btnDel = null;
	private ProgressBar pbWait = null;
	private LayoutInflater mInflater = null;
	
	/*标题栏内容*/
	private String strTitle = null;
	/*卸载按钮文本*/
	private String strUninstall = null;
	/*游戏数量字样*/
	private String strNum = null;
	/*确认*/
	private String strInfoConfirm = null;
	/*取消*/
	private String strInfoCancel = null;
	/*卸载之前的提示文本*/
	private String strInfoUninstallBefore = null;
	/*卸载之后的提示文本*/
	private String strInfoUninstallAfter = null;
	/*提示框标题*/
	private String strDialogTitle = null;
	
	private ArrayAdapter<String> mArrayAdapter = null;
	private AppManagerActivityBaseAdapter mListAdapter = null;
	
	private String [] datas = null;
	
	private ArrayList<SimpleAppInfo> mSimpleAppInfos = new ArrayList<SimpleAppInfo>();
	private ArrayList<SimpleAppInfo> mCurrentAppInfos = new ArrayList<SimpleAppInfo>();
	
	private Activity mContext = null;
	
	private ImageView btnBack = null;
	
	/* 应用信息加载完毕 */
	private final static int MSG_APK_INFO_HAS_LOAD_FINISH = 1;
	/* 应用卸载完毕 */
	private final static int MSG_APK_HAS_DELETE = 2;
	/* 选择类型发生变化 */
	private static final int MSG_SELECT_HAS_CHANGED = 3;
	
	/**
	 * The handler is created during activity construction on the main thread, so handleMessage
	 * runs there and is the one place where the worker threads' results touch views and adapter
	 * data.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			switch (msg.what)
			{
				/* 应用安装或卸载完成的广播消息 */
				case ReceiverManager.MSG_APP_ADDED:
				// Installs and removals both lead to a full reload, so the list matches the system
				// state instead of being patched entry by entry.
				case ReceiverManager.MSG_APP_REMOVED:
					/*更新游戏列表信息*/  
					loadData();
					Log.d(TAG, "APP_UNINSTALL_SUCCESS");
					break;
				/* 应用信息加载完毕 */
				case MSG_APK_INFO_HAS_LOAD_FINISH:
					// The list reference is replaced, not copied into. The adapter reads
					// mSimpleAppInfos on every call, so this assignment plus notifyDataSetChanged
					// is what makes the rows show the new data.
					mSimpleAppInfos = (ArrayList<SimpleAppInfo>) msg.obj;
					pbWait.setVisibility(View.GONE);
					// The count is the list size followed by the strNum suffix, so a list of 12
					// apps gives "12" plus that text.
					tvNum.setText(mSimpleAppInfos.size() + strNum);
					mListAdapter.notifyDataSetChanged();
					Log.d(TAG, "REFRESH");
					break;
				/* 应用卸载 */
				case MSG_APK_HAS_DELETE:
					// msg.obj is taken as a package name, and matching entries are dropped from
					// the in-memory lists without rereading the installed apps.
					delAppByPkgName(msg.obj.toString());
					break;
		
				/*选择条件变化*/
				case MSG_SELECT_HAS_CHANGED:
					// This is handled like the load-finished case, but the list comes from the
					// filtered search in adapterDataFromFileSystem.
					mSimpleAppInfos = (ArrayList<SimpleAppInfo>) msg.obj;
					pbWait.setVisibility(View.GONE);
					mListAdapter.notifyDataSetChanged();
					tvNum.setText(mSimpleAppInfos.size() + strNum);
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Layouts, strings and ids are resolved by name at runtime through FileUtil.getResourceId
		// rather than through compiled resource constants.
		setContentView(FileUtil.getResourceId(AppManagerActivity.this, "layout", "activity_softmanager"));
		/*注册Receiver*/
		ReceiverManager.getInstance(this).registerReceiver();
		GobalData.getInstance().registerHandler(mHandler);
		mInflater = LayoutInflater.from(this);
		mContext = this;
		// The two labels follow the type codes the filter methods accept: index 0 matches on app
		// name and index 1 on package name.
		datas = new String[] {getResources().getString (FileUtil.getResourceId (this, "string", "str_type_app_name")) ,getResources().getString (FileUtil.getResourceId (this, "string", "str_type_pkg_name"))};
		
		loadResource();
		// setWidget must run after loadResource, because it uses strTitle, and before loadData,
		// because loadData shows pbWait.
		setWidget();
		setFunction();
		loadData();
	}

	@Override
	protected void onDestroy()
	{
		// The handler is removed before the receiver is unregistered and before super.onDestroy,
		// so later messages no longer reach this activity's views.
		GobalData.getInstance().removeHandler(mHandler);
		/*注销Receiver*/
		ReceiverManager.getInstance(this).unregisterReceiver();
		super.onDestroy();
	}
	
	private void loadResource() {
		Resources resource = getResources();
		// Every label is read once here. setWidget, the dialogs and getView read these fields, so
		// they must be filled before those run.
		strTitle = resource.getString (FileUtil.getResourceId (this, "string", "app_manager"));
		strUninstall = resource.getString (FileUtil.getResourceId (this, "string", "unInstall"));
		strNum = resource.getString (FileUtil.getResourceId (this, "string", "str_num"));
		strInfoConfirm = resource.getString (FileUtil.getResourceId (this, "string", "str_confirm"));
		strInfoCancel = resource.getString (FileUtil.getResourceId (this, "string", "str_cancel"));
		strInfoUninstallBefore = resource.getString (FileUtil.getResourceId (this, "string", "str_info_uninstall_before"));
		strInfoUninstallAfter = resource.getString (FileUtil.getResourceId (this, "string", "str_info_del_after_short") );
		strDialogTitle = resource.getString(FileUtil.getResourceId(this, "string", "str_confirm_info"));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Reading the installed-app info happens off the main thread. The worker hands the list it read
	 * in MSG_APK_INFO_HAS_LOAD_FINISH, whose handler swaps it in on the main thread together with
	 * refreshing the adapter.
	 */
	private void loadData() {
		pbWait.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// sendToTarget queues the message on mHandler's main-thread looper, so the list is
				// only assigned there and never on this worker thread.
				mHandler.obtainMessage(MSG_APK_INFO_HAS_LOAD_FINISH, FileUtil.getInstallAppInfo(AppManagerActivity.this)).sendToTarget();
			}
		}.start();
	}
	
	private void setWidget() {
		mListView = (ListView)findViewById(FileUtil.getResourceId (this, "id", "frame_content"));
		
		tvTitle = (TextView)findViewById(FileUtil.getResourceId (this, "id", "tv_title"));
		tvTitle.setText(strTitle);
		
		tvNum = (TextView)findViewById(FileUtil.getResourceId (this, "id", "tv_app_num"));
		btnBack = (ImageView)findViewById(FileUtil.getResourceId (this, "id", "imgBtn_back"));
		
		btnDel = (Button)findViewById(FileUtil.getResourceId (this, "id", "btn_delete"));
		pbWait = (ProgressBar)findViewById(FileUtil.getResourceId (this, "id", "pb_wait"));
		// The adapter has to exist before any message arrives, because both list messages call
		// notifyDataSetChanged on it.
		mListAdapter = new AppManagerActivityBaseAdapter();
		mListView.setAdapter(mListAdapter);
		
	}
	
	/**
	 * Scans both lists for entries whose pkgName equals the argument, removes them, and returns
	 * the last entry removed, or null when nothing matched. A null pkgName throws, because equals
	 * is called on it.
	 */
	private SimpleAppInfo delAppByPkgName(String pkgName) {
		SimpleAppInfo retInfo = null;
		for (int i = 0; i < mSimpleAppInfos.size(); i++)
		{
			SimpleAppInfo info = mSimpleAppInfos.get(i);
			if (pkgName.equals(info.pkgName))
			{
				retInfo = mSimpleAppInfos.remove(i);
			}
		}
		
		for (int i = 0; i < mCurrentAppInfos.size(); i++)
		{
			SimpleAppInfo info = mCurrentAppInfos.get(i);
			if (pkgName.equals(info.pkgName))
			{
				retInfo = mCurrentAppInfos.remove(i);
				
				mListAdapter.notifyDataSetChanged();
				
			}
		}
		return retInfo;
	}
	
	private void setFunction() {
		btnDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With nothing in delInfos, the click does nothing and no dialog opens.
				if (delInfos.size() > 0){
					AlertDialog.Builder dialog = new AlertDialog.Builder(AppManagerActivity.this);
					// The prompt is built as before-text, count and after-text, for example
					// strInfoUninstallBefore + " 3 " + strInfoUninstallAfter for three queued
					// apps.
					dialog.setTitle(strDialogTitle).setMessage(strInfoUninstallBefore+" "+ delInfos.size()+" "+strInfoUninstallAfter).setPositiveButton(strInfoConfirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							for (int i = 0; i < delInfos.size(); i++){
								SimpleAppInfo info = delInfos.get(i);
								// This deletes the APK file at apkPath directly. Only entries
								// whose file was actually deleted are removed from the lists, and
								// the others stay listed.
								File file = new File(info.apkPath);
								boolean result = file.delete();
								
								if (result){
									delAppByPkgName(info.pkgName);
								}
							}
							
							// The selection state and the queue are cleared whatever the per-file
							// results were, so apps whose delete failed have to be selected again.
							selectCache.clear();
							delInfos.clear();
							tvNum.setText(mCurrentAppInfos.size()+strNum);
							mListAdapter.notifyDataSetChanged();
							dialog.cancel();
						}
					}).setNegativeButton(strInfoCancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.cancel();
						}
					}).create().show();
				}
			}
		});
		
		// finish leads to onDestroy, which releases the handler and the receiver.
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManagerActivity.this.finish();
			}
		});
	}
	
	/**
	 * Returns a new list. An empty content copies every entry of mSimpleAppInfos. Otherwise it
	 * keeps entries whose appName (type 0) or pkgName (type 1) contains content, ignoring case.
	 * Any other type gives an empty list, and a null content throws at toLowerCase.
	 */
	private ArrayList<SimpleAppInfo> adapterData(String content, int type) {
		
		ArrayList<SimpleAppInfo> infos = new ArrayList<SimpleAppInfo>();
		
		if ("".equals(content)) {
			for (int i = 0; i < mSimpleAppInfos.size(); i++) {
				infos.add(mSimpleAppInfos.get(i));
			}
			
			return infos;
		}
		
		// The query is lowercased once and each field per comparison, so "Chess" with type 0
		// matches an appName of "Super CHESS 2".
		content = content.toLowerCase();
		
		switch (type) {
		case 0:
			for (int i = 0; i < mSimpleAppInfos.size(); i++) {
				SimpleAppInfo info = mSimpleAppInfos.get(i);
				if (info.appName.toLowerCase().contains(content)) {
					infos.add(info);
				}
			}
			break;
		case 1:
			for (int i = 0; i < mSimpleAppInfos.size(); i++) {
				SimpleAppInfo info = mSimpleAppInfos.get(i);
				if (info.pkgName.toLowerCase().contains(content)) {
					infos.add(info);
				}
			}
			break;
		default:
			break;
		}
		
		return infos;
	}
	
	/**
	 * This works like adapterData but first re-reads the installed apps on a worker thread, then
	 * hands the filtered result in MSG_SELECT_HAS_CHANGED, whose handler swaps it in for
	 * mSimpleAppInfos on the main thread. An empty filter keeps the fresh list as is.
	 */
	private void adapterDataFromFileSystem(final String content, final int type) {
		new Thread() {
			public void run() {
				ArrayList<SimpleAppInfo> cache = FileUtil.getInstallAppInfo(AppManagerActivity.this);
				ArrayList<SimpleAppInfo> infos = new ArrayList<SimpleAppInfo>();
				// A non-empty query with a type other than 0 or 1 matches nothing, and an empty
				// list is posted.
				if (!"".equals(content)) {
					String str = content.toLowerCase();
					switch (type) {
					case 0:
						for (int i = 0; i < cache.size(); i++) {
							SimpleAppInfo info = cache.get(i);
							if (info.appName.toLowerCase().contains(str)) {
								infos.add(info);
							}
						}
						break;
					case 1:
						for (int i = 0; i < cache.size(); i++) {
							SimpleAppInfo info = cache.get(i);
							if (info.pkgName.toLowerCase().contains(str)) {
								infos.add(info);
							}
						}
						break;
					default:
						break;
					}
				} else {
					// An empty query passes the freshly read list itself, with no copy.
					infos = cache;
				}
				
				mHandler.obtainMessage(MSG_SELECT_HAS_CHANGED, infos).sendToTarget();
				
			}
		}.start();
	}
	
	/*适配器中的复选框状态缓存*/
	private SparseArray<Boolean> selectCache = new SparseArray<Boolean>();
	/**
	 * Apps queued for the batch delete behind btnDel. That button's handler reads this list and
	 * clears it once the deletes have run.
	 */
	private ArrayList<SimpleAppInfo> delInfos = new ArrayList<SimpleAppInfo>();
	
	/**
	 * Binds mSimpleAppInfos to rows. It holds no copy of its own, so it reflects whatever list the
	 * field points to at the time ListView asks.
	 */
	private class AppManagerActivityBaseAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			Log.i ("debug", "size is " + mSimpleAppInfos.size ());
			return mSimpleAppInfos.size ();
		}

		@Override
		public Object getItem(int position)
		{
			// Out-of-range positions give null here. getView indexes the list directly without
			// this check.
			if (position >= 0 && position < mSimpleAppInfos.size ())
			{
				return mSimpleAppInfos.get (position);
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			// The id is the position, so ids are not stable across reloads or removals.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// A fresh holder is made on every call but is replaced by the tagged one when a
			// recycled view is passed in.
			Item item = new Item();
		    Log.i("debug", position + "");

			// The position is captured for the delete handler, which reads the app at it when
			// tapped; the dialog keeps that app, so a reload while it is open changes nothing.
			final int index = position;
			
			SimpleAppInfo info = mSimpleAppInfos.get (position);
			
			// Views are inflated and looked up only when ListView has no view to recycle. The
			// holder goes in the view's tag so later binds skip findViewById, and the uninstall
			// label is set just once at inflation.
			if (view == null) {
				view = mInflater.inflate (FileUtil.getResourceId (mContext, "layout", "softmanager_item"), null);
				item.icon = (ImageView) view.findViewById (FileUtil.getResourceId (mContext, "id", "iv_task_icon"));
				item.tvName = (TextView) view.findViewById (FileUtil.getResourceId (mContext, "id", "tv_task_name"));
				item.tvVerCode = (TextView) view.findViewById (FileUtil.getResourceId (mContext, "id", "tv_app_version"));
				item.delete = (RelativeLayout) view.findViewById (FileUtil.getResourceId (mContext, "id", "rl_delete"));
				item.tvDelete = (TextView) view.findViewById (FileUtil.getResourceId (mContext, "id", "lab_delete"));
				item.tvDelete.setText (strUninstall);
				view.setTag (item);
			} else {
				item = (Item) view.getTag ();
			}
			
			// 数据填充
			try {
				/* 应用图标 */
				if (info.appIcon != null)
				{
					// When appIcon is null the ImageView is left unchanged.
					item.icon.setImageDrawable (info.appIcon);
				}
	
				/* 应用名称 */
				item.tvName.setText (info.appName);
	
				
				/* 应用信息 */
				item.tvVerCode.setText (info.pkgSize);
			}
			catch(Exception ex)
			{
				// A failure while filling the row is logged, and the row is still returned.
				Log.printStackTrace (ex);
			}
			
			// The listener is set again on every bind, so a recycled row acts on its current
			// position and not on the one it was first inflated for.
			item.delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final SimpleAppInfo app = mSimpleAppInfos.get (index);
					AlertDialog.Builder dialog = new AlertDialog.Builder(AppManagerActivity.this);
					dialog.setTitle(strDialogTitle).setMessage(strInfoUninstallBefore+ " " + app.appName + " " + strInfoUninstallAfter).setPositiveButton(strInfoConfirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This only starts the system uninstall. The list changes later, when
							// the removal broadcast arrives as MSG_APP_REMOVED and triggers
							// loadData.
							SysCaller.callUninstall (AppManagerActivity.this, app.pkgName);
						}
					}).setNegativeButton(strInfoCancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.cancel();
						}
					}).create().show();
				}
			});
			
			// Any click listener, even an empty one, makes the row view clickable, so taps on the
			// row land here and do nothing.
			view.setOnClickListener (new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
				}
			});
			
			return view;
		}
		
		/**
		 * Row view holder kept in the view tag, so a recycled row reuses these lookups.
		 */
		public class Item {
			public ImageView icon = null;
			public TextView tvName = null;
			public TextView tvVerCode = null;
			public RelativeLayout delete = null;
			public TextView tvDelete = null;
		}

	}

}
