package org.lt.update;

import org.cocos2dx.down.LtZipCurVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the downloaded resource zip (RESOURCES_PATH + LtZipCurVersion.getZipName()) into
 * RESOURCES_PATH. The zip itself stays, so downGameFromNet finds it already there.
 */
public class UpdateReleaseZip {

	// zip中的文件总数，用于计算解压进度
	public int resReleaseFileNums = 0;
	UpdateActivity mContext = null;

	public UpdateReleaseZip(UpdateActivity ctx) {
		mContext = ctx;
	}

	/**
	 * Number of entries in the zip; 0 when no zip is named or it can't be read.
	 */
	public int getAllFileLen() {
		String zipName = LtZipCurVersion.getZipName();
		if (zipName == null) {
			return 0;
		}
		ZipFile zip = null;
		try {
			zip = new ZipFile(PathAndUrl.RESOURCES_PATH + zipName);
			// The count includes directory entries, in step with how unzip counts.
			return zip.size();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			closeZip(zip);
		}
	}

	/**
	 * Writes every entry under RESOURCES_PATH, posting Progress {entry name, percent of
	 * resReleaseFileNums} after each. An entry that would land outside RESOURCES_PATH is skipped.
	 * A zip that can't be read posts ZipBroken with its path (the handler deletes it and starts a
	 * new loop, so it is fetched again) and ends this loop, which would otherwise go on to start
	 * the game before the handler runs.
	 */
	public void unzip() {
		String zipName = LtZipCurVersion.getZipName();
		if (zipName == null) {
			return;
		}
		String zipPath = PathAndUrl.RESOURCES_PATH + zipName;
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			int count = 0;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				count++;
				// count is raised before the skip below, so skipped entries still move the
				// percentage towards 100.
				File file = new File(PathAndUrl.RESOURCES_PATH + entry.getName());
				if (!UpdateCheckFile.isInResourcesDir(file)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parents are made here because a file entry need not come after its directory
					// entry.
					file.getParentFile().mkdirs();
					writeEntry(zip.getInputStream(entry), file);
				}
				// resReleaseFileNums has to be above zero before unzip runs. For example, entry 37
				// of 150 gives 24. The min keeps the value at 100 when the zip holds more entries
				// than were counted.
				int progress = Math.min(100, count * 100 / resReleaseFileNums);
				String[] msg = {entry.getName(), String.valueOf(progress)};
				mContext.postMsg(GeneralHandler.Progress, msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mContext.postMsg(GeneralHandler.ZipBroken, zipPath);
			mContext.getMainloop().setIsFinish(true);
		} finally {
			closeZip(zip);
		}
	}

	/**
	 * Copies one entry over any existing file. Both streams are closed when the copy ends or
	 * throws.
	 */
	private void writeEntry(InputStream is, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8 * 1024];
			int size;
			while ((size = is.read(buf)) != -1) {
				out.write(buf, 0, size);
			}
		} finally {
			out.close();
			is.close();
		}
	}

	private static void closeZip(ZipFile zip) {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
