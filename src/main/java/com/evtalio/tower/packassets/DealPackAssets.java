/*
 * Keeps one shared instance that unpacks zip archives through Utils and copies a single named
 * asset out of the app package into an app directory. The copy is skipped when the target file
 * already exists, so a file is copied only once, and it is deleted when the copy fails.
 */
package com.evtalio.tower.packassets;

import android.content.Context;

import com.evtalio.tower.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *更新文件的解压、复制等操作
 */
public class DealPackAssets {
	/**
	 * Created lazily by the first getIns call and then reused by every later call.
	 */
	private static DealPackAssets _instance = null;

	private DealPackAssets() {}

	// 单例
	public static DealPackAssets getIns() {
		if (_instance == null) {
			_instance = new DealPackAssets();
		}

		return _instance;
	}
	// 对传入的zip文件解压到指定目录
	public void unCompressFile(String zipFilePath, String dstDirectory) {
		Utils.uncompressZip(zipFilePath, dstDirectory);
	}
	/**
	 * 功能：复制assets文件夹下的指定文件到应用目录下
	 * @param terminalVersionName 目标文件名
	 *
	 */
	public void copyFile(Context context, String assetsFileName, final String terminalVersionName, String targetDstDirectory) {
		// The path is joined by plain string concatenation, so targetDstDirectory must end with a
		// separator: "/data/x/" plus "v1.zip" gives "/data/x/v1.zip", while "/data/x" would give
		// "/data/xv1.zip".
		File targetFile = new File(targetDstDirectory + terminalVersionName);
		File targetDirectory = new File(targetDstDirectory);
		if (!targetDirectory.exists()) {
			// 如果目标目录不存在，则创建
			targetDirectory.mkdirs();
		}

		// An existing file counts as already copied, so calling copyFile twice with the same names
		// copies once.
		if (targetFile.exists()) {
			// 如果目标文件已经存在，则不再复制
			return;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(assetsFileName);

			fos = new FileOutputStream(targetFile);
			// Copies in 1024-byte chunks and writes only the i bytes actually read, so the last
			// short chunk is not padded.
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp)) != -1) {
				fos.write(temp, 0, i);
			}
			fos.flush();
		} catch (Exception e) {
			// A partly copied file would be kept by the check above, so it is removed.
			targetFile.delete();
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
