/*
 * Turns a RichtextDocument into one HTML page with one heading block per section. There are three
 * variants. The on-screen and print versions resolve numeric image and video ids to component file
 * paths and put link: in front of every link. The archive version copies the media into a folder
 * and rewrites them as relative paths. All three read the section text colour, CSS and component
 * paths from the pelsaTra_2 singleton, so its component must be set before any call. The zip
 * helpers can then pack such a folder, or a single file, into a zip file.
 */
package pelsaTra.vReader.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.controls.viewControllers.ToolBar;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

public class HtmlDocumentGenerator {

	/**
	 * Builds the page for every section in document order, then passes it to
	 * checkAndCorrectIrregularitiesForSendViaEmail with score 0, so the result points at media
	 * copied under arhive instead of at component paths.
	 */
	public static String buildHtmlForAllSections(Context mContext, RichtextDocument document, File arhive) {
		String textColour;
		textColour = pelsaTra_2.getInstance().component.sectionTextColor;
		StringBuilder builderHtml = new StringBuilder();
		builderHtml.append("<html>"
				+ "<head>" + "    <meta charset=\"UTF-8\">" + pelsaTra_2.css + "<script src=\"file:///android_asset/components/vReader/js/functions.js\"></script>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/>" + "</head>" + "<body>");
		for (int section = 0; section < document.numSections(); section++) {
			String title = document.titleForSection(section);
			// An empty title becomes &nbsp; so the heading and its anchor are not empty.
			if (title.length() == 0)
				title = "&nbsp;";
			else {
				// A title holding an image keeps only the text before the first <img, so the
				// heading and the anchor name carry no image markup; e.g. Intro<img src="5"/>
				// becomes Intro.
				if (title.indexOf("<img") != -1) {
					String titleImg = title.substring(title.indexOf("<img"));
					titleImg.replace("/>", " align=\"top\"  hspace=\"5\" height=\"25px\" />");
					title = title.substring(0, title.indexOf("<img"));
				}
			}

			String sect = document.section(section);

			// The title is written both as the anchor name and as the heading text, in the
			// component's section text colour.
			builderHtml.append("<div>"
					+ "<h1 style=\"position:relative; color:" + textColour + ";\" >"
					+ "<a name=\"" + title + "\"></a>" + title + "</h1>"
					+ "<div class=\"bottomToLeftGradientLine\"></div>"
					+ "<div style=\"margin:3px;\">" + sect + "</div>"
					+ "</div>");
		}
		builderHtml.append("</body></html>");
		return checkAndCorrectIrregularitiesForSendViaEmail(mContext, builderHtml.toString(), document, 0, arhive);
	}

	/**
	 * Sections appear in the order of canonicalSectionList: position i shows section
	 * canonicalSectionList.get(i) for i from 0 to numSections-1, so numSections must not exceed
	 * the list size.
	 */
	public static String buildAllHtml(Context mContext, RichtextDocument document, Vector<Integer> canonicalSectionList, int numSections) {
		String textColour;
		textColour = pelsaTra_2.getInstance().component.sectionTextColor;

		StringBuilder builderHtml = new StringBuilder();
		builderHtml.append("<html>"
				+ "<head>" + "    <meta charset=\"UTF-8\">" + pelsaTra_2.css + "<script src=\"file:///android_asset/components/vReader/js/functions.js\"></script>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/>" + "</head>" + "<body>");

		for (int section = 0; section < numSections; section++) {

			String title = document.titleForSection(canonicalSectionList.get(section));

			if (title.length() == 0)
				title = "&nbsp;";
			else {
				if (title.indexOf("<img") != -1) {
					String titleImg = title.substring(title.indexOf("<img"));
					titleImg.replace("/>", " align=\"top\"  hspace=\"5\" height=\"25px\" />");
					title = title.substring(0, title.indexOf("<img"));
				}
			}
			String sect = document.section(canonicalSectionList.get(section));

			builderHtml.append(
					"<div>"
							+ "<h1 style=\"position:relative; color:" + textColour + ";\" >"
							+ "<a name=\"" + title + "\"></a>" + title + "</h1>"
							+ "<div class=\"bottomToLeftGradientLine\"></div>"
							+ "<div style=\"margin:3px;\">" + sect + "</div>"
							+ "</div>");
		}
		builderHtml.append("</body></html>");
		String htmlString = builderHtml.toString();
		// Each run of <br>, a blank line and <br> is deleted outright.
		htmlString = htmlString.replace("<br>\n\n<br>", "");

		Pattern imgPattern = Pattern.compile("<img");
		// Splitting on <img makes every element after the first start inside an image tag, which
		// is why the loop starts at 1. The src is the text between the first src=" and the next
		// quote, and it must be a decimal integer or parseInt throws.
		String[] imgStrings = imgPattern.split(htmlString);

		for (int i = 1; i < imgStrings.length; i++) {
			if (imgStrings[i].split("src=\"").length > 1) {
				int imageId = Integer.parseInt(imgStrings[i].split("src=\"")[1].split("\"")[0]);
				// The top byte holds the id's type, and only dtImage ids are resolved. Bits 6 to
				// 19 give the folder and the low six bits give the file, e.g. low bits 0x1083 give
				// dir 0x42 and file 3, so the path ends /images/00042/03.
				if (imageId >> 24 == DocumentId.DocumentType.dtImage.i) {
					int dir = (imageId & 0x000FFFC0) >> 6;
					int file = imageId & 0x0000003F;

					String path = "";

					path = pelsaTra_2.getInstance().component.getInitialPartOfFilesLocationPath() + pelsaTra_2.getInstance().component.componentPath + String.format("/images/%05x/%02x", dir, file);
					// replace swaps every occurrence of this src at once, so a repeated image is
					// handled on its first split element and later ones find nothing left to
					// change; hi-res components may also get a width from extraScale, which drops
					// the path's first seven characters.
					htmlString = htmlString.replace("src=\"" + imageId + "\"", "class='imageContent' src=\"" + path + "\"" + (pelsaTra_2.getInstance().component.isHiResImages ? extraScale(mContext, path.substring(7)) : ""));
				}

			}
		}
		// Each video tag is cut out by getViewoHTMLTag and its src read by getVideoUrl. A src that
		// is not an integer leaves videoId at -1 and keeps its own URL.
		if (htmlString.contains("<video ")) {
			String[] videoStrings = htmlString.split("<video ");
			for (int i = 1; i < videoStrings.length; i++) {
				String videoHtmlTag = getViewoHTMLTag("<video " + videoStrings[i]);
				String videoUrl = getVideoUrl(videoHtmlTag);
				int videoId = -1;
				try {

					videoId = Integer.parseInt(videoUrl);
				} catch (Exception e) {
				}
				if (videoId != -1) {

					// Video ids use bits 4 to 19 for the folder and the low four bits for the
					// file, e.g. low bits 0x123 give /videos/v00012/3.mov. A numeric id of another
					// type clears the URL, so that tag stays as it was.
					if (videoId >> 24 == DocumentId.DocumentType.dtVideo.i) {


						int dir = (videoId & 0x000FFFF0) >> 4;
						int file = videoId & 0x0000000F;
						String path = "";

						path = pelsaTra_2.getInstance().component.getInitialPartOfFilesLocationPath() + pelsaTra_2.getInstance().component.componentPath + String.format("/videos/v%05x/%x.mov", dir, file);

						videoUrl = path;
					} else {
						videoUrl = "";
					}
				}

				if (videoUrl.length() > 0) {
					String video_img;

					// API level 8 and above loads the play icon from the drawable resources, older
					// levels from the asset copy.
					if (Build.VERSION.SDK_INT > 7)
						video_img = "<img src=\"file:///android_res/drawable/video_play.png\"";
					else
						video_img = "<img src=\"file:///android_asset/files/video_play.png\"";

					// The video tag becomes a centred play icon that links to video: followed by
					// the URL.
					String videoTag = "<center><a href='video:" + videoUrl + "'>" + video_img

							+ (pelsaTra_2.getInstance().component.isHiResImages ? extraScale(mContext, videoUrl.substring(7)) : "")
							+ "/></a></center>";
					htmlString = htmlString.replace(videoHtmlTag, videoTag);
				}
			}
		}

		// This runs last, so every href gets the link: prefix, including the video links made
		// above, which end up as href='link:video:...'.
		htmlString = htmlString.replace("href=\"", "href=\"link:");
		return htmlString.replace("href='", "href='link:");
	}

	/**
	 * Rewrites the page so its media sit beside it in archiveFolder: image ids become images/<id>
	 * files and video tags become EMBED tags pointing into videos/. Only image tags that begin
	 * exactly with <img src=" are copied, and their src must be a decimal integer.
	 */
	private static String checkAndCorrectIrregularitiesForSendViaEmail(Context mContext, String htmlString, RichtextDocument document, int score, File archiveFolder) {
		if (document.documentId().GetType() == DocumentId.DocumentType.dtAlgorithmEnd) {
			// For dtAlgorithmEnd documents, every <score /> placeholder is replaced by the score
			// in decimal.
			htmlString = htmlString.replace("<score />", String.valueOf(score));
		}
		htmlString = htmlString.replace("<br>\n\n<br>", "");

		String[] imgStrings = htmlString.split("<img src=\"");

		// The images folder takes the image copies and, further down, the video play icon, so it
		// is set up before either.
		File fileImagesFolder = new File(archiveFolder, "images");

		if (imgStrings.length > 0) {
			if (fileImagesFolder.exists()) {
				fileImagesFolder.delete();
			}
			fileImagesFolder.mkdirs();
		}

		for (int i = 1; i < imgStrings.length; i++) {
			int imageId = Integer.parseInt(imgStrings[i].split("\"")[0]);
			// The id layout is the same as in buildAllHtml; the copy keeps the decimal id as its
			// file name.
			if (imageId >> 24 == DocumentId.DocumentType.dtImage.i) {
				int dir = (imageId & 0x000FFFC0) >> 6;
				int file = imageId & 0x0000003F;

				File destinationFile = new File(fileImagesFolder + "/" + imageId);
				String path = "";
				path = pelsaTra_2.getInstance().component.componentPath + String.format("/images/%05x/%02x", dir, file);

				try {

					// Preinstalled components are read from the app's assets by their
					// component-relative path; others are copied from that path on disk.
					if (pelsaTra_2.getInstance().component.isPreInstalled) {

						AssetManager assetManager = mContext.getAssets();
						InputStream in = assetManager.open(path);
						FileOutputStream out = new FileOutputStream(destinationFile);
						ApplicationPDB.getInstance(mContext).saveFile(in, out);
					} else {

						ToolBar.copy(new File(path), destinationFile);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Turns src="1234" into src="images/1234", a path relative to the page in the
				// archive.
				htmlString = htmlString.replace("<img src=\"" + imageId + "\"",
						"<img src=\"" + "images/" + imageId + "\"");

			}
		}

		if (htmlString.contains("<video ")) {
			File fileVideosFolder = new File(archiveFolder,
					"videos");
			if (fileVideosFolder.exists()) {
				fileVideosFolder.delete();
			}
			fileVideosFolder.mkdirs();

			String[] videoStrings = htmlString.split("<video ");
			for (int i = 1; i < videoStrings.length; i++) {
				String videoHtmlTag = getViewoHTMLTag("<video " + videoStrings[i]);
				String videoUrl = getVideoUrl(videoHtmlTag);
				int videoId = -1;
				try {

					videoId = Integer.parseInt(videoUrl);
				} catch (Exception e) {
				}
				if (videoId != -1) {

					if (videoId >> 24 == DocumentId.DocumentType.dtVideo.i) {
						int dir = (videoId & 0x000FFFF0) >> 4;
						int file = videoId & 0x0000000F;


						// The archive copy puts underscores around the hex file number, e.g. dir
						// 0x12 and file 3 give videos/v00012/_3_.mov, while the source keeps the
						// plain name 3.mov under componentPath.
						videoUrl = String.format("videos/v%05x/_%x_.mov", dir, file);

						String path = "";
						path = pelsaTra_2.getInstance().component.componentPath + String.format("/videos/v%05x/%x.mov", dir, file);


						File destinationDir = new File(fileVideosFolder, String.format("v%05x", dir));
						destinationDir.mkdirs();
						String fileName = String.format("_%x_.mov", file);
						File destinationFile = new File(destinationDir + "/" + fileName);


						destinationFile.getParentFile().mkdirs();
						try {

							destinationFile.createNewFile();
							if (pelsaTra_2.getInstance().component.isPreInstalled) {

								AssetManager assetManager = mContext.getAssets();
								InputStream in = assetManager.open(path);
								FileOutputStream out = new FileOutputStream(destinationFile);
								ApplicationPDB.getInstance(mContext).saveFile(in, out);
							} else {
								ToolBar.copy(new File(path), destinationFile);
							}

						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						videoUrl = "";
					}
				}
				if (videoUrl.length() > 0) {

					// The play icon is written into images/video_play.png once per video,
					// overwriting the previous copy.
					Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_play);

					File destinationFile = new File(fileImagesFolder + "/" + "video_play.png");

					try {
						FileOutputStream out = new FileOutputStream(destinationFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The tag becomes a 400 by 300 EMBED element with a download link to the same
					// path. A non-numeric src keeps its original URL here.
					String videoTag = "<EMBED SRC=\""
							+ videoUrl
							+ "\" WIDTH=400 HEIGHT = 300 AUTOPLAY=\"true\" "
							+ "CONTROLLER=\"true\" LOOP=\"false\" "
							+ "PLUGINSPAGE=\"http://www.apple.com/quicktime/\">"
							+ "<br><a href=\"  " + videoUrl + "\">Download Video</a>";

					htmlString = htmlString.replace(videoHtmlTag, videoTag);
				}
			}

			return htmlString;
		}

		return htmlString;
	}

	/**
	 * Returns the text between the first src=" and the next double quote, so the tag must carry a
	 * double-quoted src attribute.
	 */
	private static String getVideoUrl(String videoString) {

		int startindexSrc = videoString.indexOf("src=\"") + "src=\"".length();
		String remainder = videoString.substring(startindexSrc);
		int endIndexSrc = remainder.indexOf("\"");
		String srcUrl = remainder.substring(0, endIndexSrc);
		return srcUrl;
	}

	/**
	 * Cuts one video tag from html, which starts with <video. The cut ends after the first
	 * </video> found anywhere in html, or else after the first />; e.g. <video src="7"/>rest gives
	 * <video src="7"/>.
	 */
	private static String getViewoHTMLTag(String html) {
		int startindex = html.indexOf("<video ");
		int endIndex = html.indexOf("</video>");
		if (endIndex == -1) {
			endIndex = html.indexOf("/>") + "/>".length();
		} else {
			endIndex += "</video>".length();
		}
		String videoString = html.substring(startindex, endIndex);
		return videoString;
	}

	/**
	 * Returns a width attribute that caps an image at the screen width in density-independent
	 * pixels, or an empty string when the image fits. mContext must be an Activity, and only the
	 * bounds are decoded. E.g. a 1080-pixel screen at density 3 gives 360, so an 800-pixel image
	 * gets width="360px"; an undecodable file leaves outWidth at -1 and returns nothing.
	 */
	private static String extraScale(Context mContext, String path) {

		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = (int) (dm.widthPixels / dm.density);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth > width) {
			return " width=\"" + width + "px\"";
		} else {
			return "";
		}
	}

	/**
	 * Zips the file or folder at sourcePath into the archive at toLocation.
	 */
	public static boolean zipFileAtPath(String sourcePath, String toLocation) {
		final int BUFFER = 2048;
		// Becomes true only when the whole zip was written without an exception; any failure is
		// logged and yields false.
		boolean success = false;
		File sourceFile = new File(sourcePath);

		try {
			FileOutputStream dest = new FileOutputStream(toLocation);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			if (sourceFile.isDirectory()) {
				// Entry names are relative to the source's parent, so they start with the folder
				// name: zipping /a/b/export gives entries such as /export/images/1.
				zipSubFolder(out, sourceFile, sourceFile.getParent().length());
			} else {
				byte data[] = new byte[BUFFER];
				FileInputStream fi = new FileInputStream(sourcePath);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
				// A single file becomes one entry named by its last path component.
				ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			out.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Walks folder depth first, writing each file as an entry named by its path minus the first
	 * basePathLength characters. Empty folders add no entry.
	 */
	private static void zipSubFolder(ZipOutputStream out, File folder,
									 int basePathLength) throws IOException {

		final int BUFFER = 2048;

		File[] fileList = folder.listFiles();
		BufferedInputStream origin = null;
		for (File file : fileList) {
			if (file.isDirectory()) {
				zipSubFolder(out, file, basePathLength);
			} else {
				String unmodifiedFilePath = file.getPath();
				String relativePath = unmodifiedFilePath
						.substring(basePathLength);

				byte data[] = new byte[BUFFER];

				FileInputStream fi = new FileInputStream(unmodifiedFilePath);
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(relativePath);
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
		}
	}

	/**
	 * Returns the text after the last slash. Trailing slashes are ignored because split drops
	 * trailing empty strings, so a/b/ gives b, and a name without slashes comes back whole.
	 */
	public static String getLastPathComponent(String filePath) {
		String[] segments = filePath.split("/");
		String lastPathComponent = segments[segments.length - 1];
		return lastPathComponent;
	}

	/**
	 * Builds the same page as buildAllHtml, but takes every section in document order.
	 */
	public static String buildAllHtmlForPrint(Context mContext, RichtextDocument document) {
		String textColour;
		textColour = pelsaTra_2.getInstance().component.sectionTextColor;
		StringBuilder builderHtml = new StringBuilder();
		builderHtml.append("<html>"
				+ "<head>" + "    <meta charset=\"UTF-8\">" + pelsaTra_2.css + "<script src=\"file:///android_asset/components/vReader/js/functions.js\"></script>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/>" + "</head>" + "<body>");
		for (int section = 0; section < document.numSections(); section++) {
			String title = document.titleForSection(section);
			if (title.length() == 0)
				title = "&nbsp;";
			else {
				if (title.indexOf("<img") != -1) {
					String titleImg = title.substring(title.indexOf("<img"));
					titleImg.replace("/>", " align=\"top\"  hspace=\"5\" height=\"25px\" />");
					title = title.substring(0, title.indexOf("<img"));
				}
			}

			String sect = document.section(section);

			builderHtml.append(
					"<div>"
							+ "<h1 style=\"position:relative; color:" + textColour + ";\" >" + "<a name=\"" + title + "\"></a>"
							+ title
							+ "</h1>"
							+ "<div class=\"bottomToLeftGradientLine\"></div>"
							+ "<div style=\"margin:3px;\">"
							+ sect
							+ "</div>"
							+ "</div>");
		}
		builderHtml.append("</body></html>");
		String htmlString = builderHtml.toString();
		htmlString = htmlString.replace("<br>\n\n<br>", "");

		Pattern imgPattern = Pattern.compile("<img");
		String[] imgStrings = imgPattern.split(htmlString);

		for (int i = 1; i < imgStrings.length; i++) {
			if (imgStrings[i].split("src=\"").length > 1) {
				int imageId = Integer.parseInt(imgStrings[i].split("src=\"")[1].split("\"")[0]);
				if (imageId >> 24 == DocumentId.DocumentType.dtImage.i) {
					int dir = (imageId & 0x000FFFC0) >> 6;
					int file = imageId & 0x0000003F;

					String path = "";

					path = pelsaTra_2.getInstance().component.getInitialPartOfFilesLocationPath() + pelsaTra_2.getInstance().component.componentPath + String.format("/images/%05x/%02x", dir, file);
					htmlString = htmlString.replace("src=\"" + imageId + "\"", "class='imageContent' src=\""
							+ path + "\""
							+ (pelsaTra_2.getInstance().component.isHiResImages ? extraScale(mContext, path.substring(7)) : ""));

				}

			}
		}
		if (htmlString.contains("<video ")) {
			String[] videoStrings = htmlString.split("<video ");
			for (int i = 1; i < videoStrings.length; i++) {
				String videoHtmlTag = getViewoHTMLTag("<video " + videoStrings[i]);
				String videoUrl = getVideoUrl(videoHtmlTag);
				int videoId = -1;
				try {

					videoId = Integer.parseInt(videoUrl);
				} catch (Exception e) {
				}
				if (videoId != -1) {

					if (videoId >> 24 == DocumentId.DocumentType.dtVideo.i) {
						int dir = (videoId & 0x000FFFF0) >> 4;
						int file = videoId & 0x0000000F;

						String path = "";

						path = pelsaTra_2.getInstance().component.getInitialPartOfFilesLocationPath() + pelsaTra_2.getInstance().component.componentPath + String.format("/videos/v%05x/%x.mov", dir, file);
						videoUrl = path;
					} else {
						videoUrl = "";
					}
				}
				if (videoUrl.length() > 0) {
					String video_img;

					if (Build.VERSION.SDK_INT > 7)
						video_img = "<img src=\"file:///android_res/drawable/video_play.png\"";
					else
						video_img = "<img src=\"file:///android_asset/files/video_play.png\"";

					String videoTag = "<center><a href='video:" + videoUrl + "'>" + video_img
							+ (pelsaTra_2.getInstance().component.isHiResImages ? extraScale(mContext, videoUrl.substring(7)) : "")

							+ "/></a></center>";

					htmlString = htmlString.replace(videoHtmlTag, videoTag);
				}
			}
		}

		htmlString = htmlString.replace("href=\"", "href=\"link:");
		return htmlString.replace("href='", "href='link:");
	}
}
