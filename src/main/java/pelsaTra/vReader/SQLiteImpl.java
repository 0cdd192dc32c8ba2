package pelsaTra.vReader;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zalnorix.bll.ApplicationPDB;

/**
 * Database подключение
 *
 */
public class SQLiteImpl {

	/**
	 * Создаем подключения к локальной БД (SQLite)
	 *
	 * @param databasefile - путь к БД полученый от компонента
	 */
	public static synchronized void createSQLiteDatabase(String databasefile) {
		try {

			// An asset cannot be opened by SQLite directly, so a preinstalled database is copied
			// to the component file path first.
			if (pelsaTra_2.getInstance().component.isPreInstalled) {
				String pathToDBInAssets = databasefile + "/database/sqlite.db";
				String dbLocationOnSd = ApplicationPDB.getInstance().getComponenFilePath() + "/vreader/" + pelsaTra_2.getInstance().component.componentName + "/database/sqlite.db";
				File dirForDB = new File(ApplicationPDB.getInstance().getComponenFilePath() + "/vreader/" + pelsaTra_2.getInstance().component.componentName + "/database");
				dirForDB.mkdirs();

				// The copy happens only when no file exists yet, so an existing copy is reused
				// even if the asset changes.
				if (checkdatabase(dbLocationOnSd)) {
					pelsaTra_2.getInstance().setSQLiteDatabase(openDataBase(dbLocationOnSd));
				} else {
					copydatabase(pelsaTra_2.getInstance().getContext(), pathToDBInAssets, dbLocationOnSd);
					pelsaTra_2.getInstance().setSQLiteDatabase(openDataBase(dbLocationOnSd));
				}
			} else {
				// Otherwise databasefile is a directory on the filesystem and the database is
				// opened in place.
				pelsaTra_2.getInstance().setSQLiteDatabase(openDataBase(databasefile + "/database/sqlite.db"));
			}
		} catch (SQLiteException e) {
			// Failures are only printed, and this call then sets no database; executeRequest
			// returns null if none was ever set.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static SQLiteDatabase openDataBase(String DB_PATH) throws SQLException {
		// Read-only, without setting up the locale collator.
		SQLiteDatabase ourdb = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return ourdb;
	}

	/**
	 * дает доступ к запросам
	 *
	 * @param request - скезаный sql запрос
	 * @return - курсор с результатом или null
	 */
	public static synchronized Cursor executeRequest(String request) {
		SQLiteDatabase database_ = pelsaTra_2.getInstance().getSQLiteDatabase();
		if (database_ != null) {
			// The caller owns the returned cursor and must close it.
			return database_.rawQuery(request, null);
		}
		return null;
	}

	/**
	 * The same with the query's values given as parameters ("?" in the request).
	 */
	public static synchronized Cursor executeRequest(String request, String... args) {
		SQLiteDatabase database_ = pelsaTra_2.getInstance().getSQLiteDatabase();
		if (database_ != null) {
			return database_.rawQuery(request, args);
		}
		return null;
	}

	/**
	 * закрываем подключение
	 *
	 */
	public static synchronized void release() {
		SQLiteDatabase database_ = pelsaTra_2.getInstance().getSQLiteDatabase();
		Log.i("!!!!!!!!!!!!!!!!!!!! release database for vreader :", "release");
		if (database_ != null) {
			// The reference stays held by pelsaTra after closing; the isOpen check makes
			// repeated release calls harmless.
			if (database_.isOpen()) database_.close();
		}
	}

	private static boolean checkdatabase(String mypath) {
		boolean checkdb2 = false;
		try {
			String myPath = mypath;
			File dbfile = new File(myPath);
			// Checks only that the file exists, not that it is a valid database.
			checkdb2 = dbfile.exists();
		} catch (SQLiteException e) {
			e.printStackTrace();
			System.out.println("Database doesn't exist");
		}
		return checkdb2;
	}

	/**
	 * Copies the database from the assets folder to the given location,
	 * from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 */
	private static void copydatabase(Context mc, String fromAssetLocation, String toSdCardLocation) throws IOException {
		OutputStream myoutput;
		//Open your local db as the input stream
		InputStream myinput = null;
		try {
			// A missing asset leaves myinput null, so nothing is copied and the later open fails
			// on the absent file.
			myinput = mc.getAssets().open(fromAssetLocation);
		} catch (FileNotFoundException e) {
			String imagepath = fromAssetLocation.substring(0, fromAssetLocation.length() - 2) + "jpg";
		}

		if (myinput != null) {

			File databaseFile = new File(toSdCardLocation);
			// Creates an empty file first; FileOutputStream then writes the content over it.
			databaseFile.createNewFile();

			myoutput = new FileOutputStream(toSdCardLocation);
			boolean copied = false;
			try {
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read reports end of stream.
				while ((length = myinput.read(buffer)) > 0) {
					myoutput.write(buffer, 0, length);
				}

				//Close the streams
				myoutput.flush();
				myoutput.close();
				copied = true;
			} finally {
				try {
					myoutput.close();
				} finally {
					if (!copied) databaseFile.delete();
					myinput.close();
				}
			}
		}
	}
}
