/*
 * Provides the app's SQLite file in the context's database directory. On first start the file is
 * seeded from the raw resource ltybus3. When the app's versionCode exceeds the file's stored
 * version, a fresh copy is swapped in. OpenDataBase does one of two things before opening the
 * file. If the file is missing, it copies the resource, stamps the version and imports rows from a
 * file in external storage. Otherwise it asks needUpdate and may run updateDb. updateDb builds
 * temp.db from the resource, moves line, query and transfer rows from the old file into it,
 * replaces the old file and stamps the version. Versions are compared through getVersion and
 * setVersion on the database file.
 */
package com.landario.nextbus.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.landario.nextbus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataBase {

	private String TAG = "DataBase";

	/**
	 * This is the parent of getDatabasePath, so the file lives in the app's private database
	 * directory.
	 */
	private final String DATABASE_PATH;

	/**
	 * Only importLegacyData reads this path, and only on a first-run seed.
	 */
	private final String LEGACY_DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/CityBusData";

	private final String DATABASE_FILENAME = "ltybus3.db";

	private String databaseFilename;

	private Context context;

	public DataBase(Context ctx) {
		DATABASE_PATH = ctx.getDatabasePath(DATABASE_FILENAME).getParent();
		databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
		this.context = ctx;
	}

	/**
	 * Returns an open handle that the caller owns, or null when opening fails.
	 */
	public SQLiteDatabase OpenDataBase() {
		SQLiteDatabase database = null;
		try {
			File dir = new File(DATABASE_PATH);
			if (!dir.exists()) {
				// mkdir creates only the last directory level.
				dir.mkdir();
				Log.i(TAG, "dir made:" + DATABASE_PATH);
			} else {
				Log.i(TAG, "dir exist:" + DATABASE_PATH);
			}
			try {
				// A missing file is what marks the first start. Once the file exists, this branch
				// is skipped for good.
				if (!(new File(databaseFilename)).exists()) {
					Log.i(TAG, "无数据库文件，首次拷贝" + databaseFilename);
					InputStream is = this.context.getResources().openRawResource(
							R.raw.ltybus3);
					FileOutputStream fos = new FileOutputStream(databaseFilename);

					byte[] buffer = new byte[8192];
					int count = 0;
					try {
						// read returns -1 at the end of the stream, which also ends the loop.
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
						fos.flush();
					} catch (IOException e) {
						// A partial copy is removed and nothing is opened, so the next start copies again.
						Log.e("Database", "IO exception");
						new File(databaseFilename).delete();
						return null;
					} finally {
						fos.close();
						is.close();
					}
					SQLiteDatabase base = SQLiteDatabase.openOrCreateDatabase(
							databaseFilename, null);
					// Stamping the current versionCode keeps needUpdate false until the app
					// version rises. For example, a file stamped 5 with app version 6 gives 5 < 6,
					// so the next start upgrades.
					base.setVersion(getAppVersion());
					// The import runs while base is open, so legacy rows go into the freshly
					// seeded copy.
					importLegacyData(base);
					base.close();
				} else {
					if (needUpdate()) {
						Log.i(TAG, "数据库升级中，请稍后");
						updateDb();
						Log.i(TAG, "数据库升级完毕");
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("Database", "File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Database", "IO exception");
				e.printStackTrace();
			}
			// This is reached after either branch, even when the copy or upgrade errors above were
			// only logged.
			database = SQLiteDatabase.openOrCreateDatabase(databaseFilename,
					null);
		} catch (Exception e) {
			// 打开失败时返回 null
		}

		return database;
	}

	public void updateDb() {
		// The temporary file sits in the same directory, so renameTo moves it within one
		// directory.
		String temp = DATABASE_PATH + "/" + "temp.db";
		InputStream is = this.context.getResources().openRawResource(R.raw.ltybus3);
		try {
			FileOutputStream fos = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int count = 0;
			try {
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
			} finally {
				fos.close();
				is.close();
			}
			// 打开临时文件
			SQLiteDatabase curDb = SQLiteDatabase.openOrCreateDatabase(temp,
					null);
			// Only the line, query and transfer tables carry over from the old file. All other
			// tables come fresh from the resource.
			LineInfoDao curLine = new LineInfoDao(curDb);
			QueryInfoDao curQuery = new QueryInfoDao(curDb);
			TransferInfoDao curTransfer = new TransferInfoDao(curDb);
			// 打开旧版数据库
			SQLiteDatabase oldDb = SQLiteDatabase.openOrCreateDatabase(
					databaseFilename, null);
			LineInfoDao oldLine = new LineInfoDao(oldDb);
			QueryInfoDao oldQuery = new QueryInfoDao(oldDb);
			TransferInfoDao oldTransfer = new TransferInfoDao(oldDb);
			// A failure while copying old rows stops the upgrade: the old file is kept as it is and
			// the temporary copy removed, so the next start tries again.
			try {
				// 将旧版数据库中的数据存进临时文件
				curLine.saveLineInfo(oldLine.getLineInfo());
				curQuery.saveQueryInfo(oldQuery.getQueryInfo());
				curTransfer.saveTransferInfo(oldTransfer.getTransferInfo());
			} catch (Exception e) {
				Log.i(TAG, "转移数据出错，保留旧版数据库");
				curDb.close();
				oldDb.close();
				new File(temp).delete();
				return;
			}

			// 删除旧版数据库
			File oldfile = new File(databaseFilename);
			// The old file is deleted before the rename so the temporary file can take its name.
			if (oldfile.exists())
				oldfile.delete();
			// 重命名临时文件为正式数据库
			File newfile = new File(temp);
			if (newfile.exists())
				newfile.renameTo(new File(databaseFilename));
			// 设置新数据库的版本号
			SQLiteDatabase newDb = SQLiteDatabase.openOrCreateDatabase(
					databaseFilename, null);
			// Without this stamp, needUpdate would stay true and the upgrade would repeat on every
			// open.
			newDb.setVersion(getAppVersion());
			Log.e("更新数据库版本","更新数据库版本" );
			// 关闭数据库
			curDb.close();
			oldDb.close();
			newDb.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void importLegacyData(SQLiteDatabase base) {
		// The legacy file has the same name as the current one, inside the external-storage
		// folder.
		File legacy = new File(LEGACY_DATABASE_PATH, DATABASE_FILENAME);
		if (!legacy.exists())
			return;
		SQLiteDatabase legacyDb = null;
		try {
			// The file is opened read-only, so the external copy is never changed.
			legacyDb = SQLiteDatabase.openDatabase(legacy.getAbsolutePath(),
					null, SQLiteDatabase.OPEN_READONLY);
			new LineInfoDao(base).saveLineInfo(new LineInfoDao(legacyDb).getLineInfo());
			new QueryInfoDao(base).saveQueryInfo(new QueryInfoDao(legacyDb).getQueryInfo());
			new TransferInfoDao(base).saveTransferInfo(new TransferInfoDao(legacyDb).getTransferInfo());
		} catch (Exception e) {
			// Errors are only logged. Rows saved into base before the failure stay there.
			Log.i(TAG, "转移数据出错");
		} finally {
			if (legacyDb != null)
				legacyDb.close();
		}
	}

	/**
	 * 判断是否更新数据库
	 */
	public boolean needUpdate() {
		int version = getAppVersion();
		Log.i("---------", "当前程序版本号:" + version);
		// Strict less-than means a file version equal to or above the app version is left alone.
		return getBaseVersion() < version;
	}

	/**
	 * 获取当前程序版本号
	 * */
	public int getAppVersion() {
		// Falls back to 1 when the package lookup fails.
		int version = 1;
		try {
			PackageInfo info = this.context.getPackageManager()
					.getPackageInfo(this.context.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "getAppVersion:NameNotFoundException");
		}
		return version;
	}

	/**
	 * 获取本地数据库版本号
	 */
	public int getBaseVersion() {
		File file = new File(databaseFilename);
		// openOrCreateDatabase creates the file if it is missing, and a new file reports version
		// 0.
		SQLiteDatabase database = SQLiteDatabase
				.openOrCreateDatabase(file, null);
		Log.i("---------", "本地数据库版本号:" + database.getVersion());
		int version = database.getVersion();
		database.close();
		return version;
	}
}
