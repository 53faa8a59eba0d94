/*
 * Shows a list of File objects as rows of icon, name, size and modified time, and tracks a checked
 * flag per row. Flags live in a SparseArray keyed by list position, so a flag marks whatever file
 * is at that index, and getSelectItem, isAllSelect and hasItemSelect each scan positions 0 to
 * size-1 against it. getView rebuilds each row from the file and the flag, and shows the checkbox
 * only while the static isSelectMore is set. Callers change flags or that mode, then call
 * notifyDataSetChanged so visible rows redraw.
 */
package com.telrelix.xbox.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JMBaseAdapter extends BaseAdapter
{
	private Context mcontext = null;
	private List<File> mfiles = null;
	public static final int VIEWMODE_LIST = 0;
	public static final int VIEWMODE_ICON = 1;
	/**
	 * Positions never written read as unselected; keys past the list size stay stored but are
	 * ignored by the scans below.
	 */
	private SparseArray<Boolean> selectFlags = new SparseArray<Boolean>();
	/**
	 * Static, so every adapter instance shares this mode; getView reads it on each bind.
	 */
	public static boolean isSelectMore = false;

	public JMBaseAdapter(Context context, List<File> files)
	{
		mcontext = context;
		this.mfiles = files;
	}

	public void setSelectFlags(int position, boolean flag)
	{
		selectFlags.put(position, flag);
	}

	public boolean getSelectFlags(int position)
	{
		// A missing entry counts as false, so a position never set is unselected.
		return selectFlags.get(position) == null ? false : selectFlags
				.get(position);
	}

	public List<File> getSelectItem()
	{
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < mfiles.size(); i++)
		{
			if (selectFlags.get(i) != null && selectFlags.get(i))
			{
				files.add(mfiles.get(i));
			}
		}
		return files;
	}

	public void allSelectFlags()
	{
		// Marks positions 0 to size-1 only; rows redraw after notifyDataSetChanged is called.
		for (int i = 0; i < mfiles.size(); i++)
		{
			selectFlags.put(i, true);
		}
	}

	public boolean isAllSelect()
	{
		// With an empty list the loop never runs and this returns true.
		for (int i = 0; i < mfiles.size(); i++)
		{
			if (selectFlags.get(i) == null || !selectFlags.get(i))
				return false;
		}
		return true;
	}

	public boolean hasItemSelect()
	{
		for (int i = 0; i < mfiles.size(); i++)
		{
			if (selectFlags.get(i) != null && selectFlags.get(i))
			{
				return true;
			}
		}
		return false;
	}

	public void clearSelectFlags()
	{
		selectFlags.clear();
	}

	@Override
	public int getCount()
	{
		int msize = 0;
		if (mfiles != null)
			msize = mfiles.size();
		return msize;
	}

	@Override
	public File getItem(int position)
	{
		// Out-of-range positions give null instead of throwing, and getView then leaves the row's
		// views as they were.
		if (position >= 0 && position < getCount())
		{
			return mfiles.get(position);
		} else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ListHolder mListHolder;
		// A new row is inflated once and its child views cached in a ListHolder tag, so a recycled
		// row skips the lookups.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mcontext).inflate(
					FileUtil.getResourceId(mcontext, "layout", "item_listview"),
					null);
			mListHolder = new ListHolder();
			mListHolder.mfileIcon = (ImageView) convertView
					.findViewById(FileUtil.getResourceId(mcontext, "id",
							"listview_fileicon"));
			mListHolder.mfileName = (TextView) convertView
					.findViewById(FileUtil.getResourceId(mcontext, "id",
							"listview_filename"));
			mListHolder.mfileSize = (TextView) convertView
					.findViewById(FileUtil.getResourceId(mcontext, "id",
							"listview_filesize"));
			mListHolder.mfileTime = (TextView) convertView
					.findViewById(FileUtil.getResourceId(mcontext, "id",
							"listview_filetime"));
			mListHolder.mselect = (CheckBox) convertView
					.findViewById(FileUtil.getResourceId(mcontext, "id",
							"select"));
			mListHolder.content = (RelativeLayout) convertView
					.findViewById(FileUtil.getResourceId(mcontext, "id",
							"frame_content"));
			convertView.setTag(mListHolder);
		} else
		{
			mListHolder = (ListHolder) convertView.getTag();
		}
		File file = getItem(position);
		if (file != null)
		{
			int icon = FileUtil.getFileIcon(mcontext, file);
			// The value -1 from getFileIcon means no fixed icon, so the APK icon is tried, then
			// the generic file drawable.
			if (icon == -1)
			{
				Drawable drawable = FileUtil.getApkIcon(mcontext,
						file.getAbsolutePath());
				if (drawable != null)
				{
					mListHolder.mfileIcon.setImageDrawable(drawable);
				} else
				{
					mListHolder.mfileIcon.setImageResource(FileUtil
							.getResourceId(mcontext, "drawable", "icon_file"));
				}
			} else
			{
				mListHolder.mfileIcon.setImageResource(icon);
			}
			mListHolder.mfileName.setText(file.getName());
			if (file.isFile())
			{
				mListHolder.mfileSize.setText(FileUtil.getFileSize(file.length()));
			} else if (file.isDirectory())
			{
				mListHolder.mfileSize.setText(FileUtil.getDirInfo(mcontext, file));
			} else
			{
				// A path that is neither file nor directory, for example one that no longer
				// exists, shows an empty size.
				mListHolder.mfileSize.setText("");
			}
			// Set on every bind because rows are recycled; without it a reused row could keep the
			// previous row's check state.
			mListHolder.mselect.setChecked(selectFlags.get(position, false));
			if (isSelectMore)
			{
				mListHolder.mselect.setVisibility(View.VISIBLE);
			} else
			{
				mListHolder.mselect.setVisibility(View.GONE);
			}
			mListHolder.mfileTime.setText(FileUtil.getFileTime(file
					.lastModified()));
		}
		return convertView;
	}

	/**
	 * Holds a row's child views so getView can fill them without searching the layout again.
	 */
	static class ListHolder
	{
		ImageView mfileIcon;
		TextView mfileName;
		TextView mfileSize;
		TextView mfileTime;
		CheckBox mselect;
		RelativeLayout content;
	}
}
