/*
 * Wraps one article's JSON record and parses its fields once in the constructor. Read and saved
 * flags are kept in preferences through ApplicationPDB, keyed by identifier. Setting the saved
 * flag also adds or removes the article in INewsFactory's section with id -1 and rewrites that
 * section's article cache on a new thread. Articles order by effective date, then by title in
 * reverse, which is the order IPSection's sorted set uses. Equality goes by identifier alone.
 */
package iNews.model;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;

public class IPArticle implements Comparable<IPArticle> {

	private static final String kFlagNoExpire = "no-expire";
	private static final String kFlagIsRead = "is-read";
	private static final String kFlagIsSaved = "is-saved";

	private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

	private String title;
	private String md5sum;
	private String identifier;

	private String download_url;
	private Date effective_on;
	private Date expires_on;
	private String folder;

	private JSONObject article;

	/**
	 * A missing key or an unparseable date is caught and printed, leaving the later fields null.
	 * The raw JSON is kept only when every field parsed.
	 */
	public IPArticle(JSONObject article) {
		try {

			title = article.getString("title");
			identifier = article.getString("identifier");
			md5sum = article.getString("md5sum");
			download_url = article.getString("download_url");

			// 'T' and 'Z' become spaces to match the pattern's trailing space. For example,
			// "2013-05-01T10:00:00Z" becomes "2013-05-01 10:00:00 ". A trailing 'Z' makes the time
			// read as UTC; without it the time is read in the default time zone.
			// The shared formatter is not thread-safe, and sections are read on several threads.
			synchronized (formatter) {
				effective_on = parseDate(article.getString("effective_on"));
				expires_on = parseDate(article.getString("expires_on"));
			}

			this.article = article;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller must hold the formatter lock, because the time zone set here stays on the shared
	 * formatter for the parse that follows.
	 */
	private static Date parseDate(String value) throws ParseException {
		formatter.setTimeZone(value.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
		return formatter.parse(value.replace('T', ' ').replace('Z', ' '));
	}

	public JSONObject getArticleObject() {
		return article;
	}

	public String getDownload_url() {
		return download_url;
	}

	public String getMd5sum() {
		return md5sum;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getFolder() {
		return folder;
	}

	public Date getEffectiveDate() {
		return effective_on;
	}

	public Date getExpirationDate() {
		return expires_on;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The key is the identifier plus "_is-read"; saved keys differ by also carrying an "inews_"
	 * prefix.
	 */
	public boolean isRead(Context mContext) {
		return ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKey(identifier + "_" + kFlagIsRead);
	}

	public void setIsRead(Context mContext, boolean isRead) {
		ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey(identifier + "_" + kFlagIsRead, isRead);
	}

	/**
	 * Throws NullPointerException when expires_on was never parsed.
	 */
	public boolean isExpire() {
		return new Date().after(expires_on);
	}

	public boolean isSaved(Context mContext) {
		return ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKey("inews_" + identifier + "_" + kFlagIsSaved);
	}
	
	

	/**
	 * The preference and the in-memory section change on the calling thread. Only the file write
	 * runs in the background, and its errors are just printed.
	 */
	public void setIsSaved(Context mContext, boolean isSaved) {
		ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey("inews_" + identifier + "_" + kFlagIsSaved, isSaved);

		final IPSection section = INewsFactory.getInstance().getSectionByID(-1);// удаляем или добавляем статью в избранное
		if (isSaved) {
			section.addArticle(this);
			Thread thread = new Thread() {

				public void run() {
					try {
						INewsFactory.getInstance().saveIPSectionCacheArticleJSON(section);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			thread.start();
		} else {
			section.removeArticle(this);
			Thread thread = new Thread() {
				public void run() {
					try {
						INewsFactory.getInstance().saveIPSectionCacheArticleJSON(section);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}

	}

	/**
	 * Copies in 1 KB chunks. The nested finally blocks close the output before the input, and
	 * still close the input when opening the output fails.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	@Override
	public int compareTo(IPArticle anOther) {
		// Earlier effective dates sort first. On a tie, titles compare in reverse, so "B" comes
		// before "A". A date left null by a failed parse throws here.
		int result = getEffectiveDate().compareTo(anOther.getEffectiveDate());

		if (result == 0) {
			result = anOther.getTitle().compareTo(getTitle());
		}

		return result;
	}

	@Override
	public boolean equals(Object other) {
		// Requires an exact class match, so a subclass instance is never equal.
		if (other != null && other.getClass() == IPArticle.class) {
			IPArticle theOther = (IPArticle) other;
			return identifier.equals(theOther.identifier);
		}

		return false;
	}

}
