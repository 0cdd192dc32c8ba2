/*
 * Describes one downloadable issue and derives its local file names from uniqueid, the decimal
 * hashCode of the issue URL. The cover, the property XML and the downloaded PDF all use
 * <issuePath>/<uniqueid> as their prefix. Static comparators order issues and cover names with
 * higher volume and issue numbers first.
 */
package com.zalnolin.jreader.controls;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

public class JRIssue {

	/**
	 * Keys in order: volume and issue descending, sortOrder ascending, date descending, title
	 * ascending; for example, volume 5 sorts before volume 3. Date and title must be non-null when
	 * the earlier keys tie.
	 */
	public static Comparator<JRIssue> COMPARATOR = new Comparator<JRIssue>() {
		public int compare(JRIssue object1, JRIssue object2) {
			int compareResalt = 0;
			if(object1.volumeNumber != object2.volumeNumber){
				if(object1.volumeNumber < object2.volumeNumber){
					compareResalt = 1;
				} else {
					compareResalt = -1;
				}
			} else if(object1.issueNumber != object2.issueNumber){
				if(object1.issueNumber < object2.issueNumber){
					compareResalt = 1;
				} else {
					compareResalt = -1;
				}
			} else if(object1.sortOrder != object2.sortOrder){
				if(object1.sortOrder > object2.sortOrder){
					compareResalt = 1;
				} else {
					compareResalt = -1;
				}
			} else if(object1.date.compareTo(object2.date) != 0){
				compareResalt = object2.date.compareTo(object1.date);
			} else if(!object1.title.equals(object2.title)){
				compareResalt = object1.title.compareTo(object2.title);
			}
			return compareResalt;
		}
	};
	/**
	 * Names start "<volume>.<issue>" and sort both parts descending, so "3.2" comes before "3.1",
	 * which comes before "2.9". Non-numeric parts throw NumberFormatException, and equal volumes
	 * need a second part.
	 */
	public static Comparator<String> ComparatorCover = new Comparator<String>() {
		public int compare(String object1, String object2) {
			int compareResalt = 0;
			int volume1 = Integer.valueOf(object1.split("\\.")[0]);
			int volume2 = Integer.valueOf(object2.split("\\.")[0]);
			if(volume1 == volume2){
				int issue1 = Integer.valueOf(object1.split("\\.")[1]);
				int issue2 = Integer.valueOf(object2.split("\\.")[1]);
				if(issue1 != issue2){
					if(issue2 > issue1){
						compareResalt = 1;
					} else {
						compareResalt = -1;
					}
				}
			} else {
				if(volume2 > volume1){
					compareResalt = 1;
				} else {
					compareResalt = -1;
				}
			}
			return compareResalt;
		}
	};

	private String dateFormat = "MMMM yyyy";
	public static Comparator<String> ComparatorNOTCHANGE = new Comparator<String>() {
		public int compare(String object1, String object2) {
			return 1;
		}
	};

	public JRIssue(String issueUrl, String issuePath, String title) {
		this.issuePath = issuePath;
		this.issueUrl = issueUrl;
		this.title = title;
		// The same URL always gives the same id, so a re-created issue finds its earlier files.
		// The id may be negative, giving names with a leading '-'.
		this.uniqueid = String.valueOf(issueUrl.hashCode());
	}

	private String blurb;
	private String title;
	private String description;
	private Date date;
	private String issuePath;
	private String issueUrl;
	/**
	 * DownloadFactory divides this by 1024 to show MB, so it is taken as kilobytes.
	 */
	private float downloadSize;
	private String uniqueid;
	private int volumeNumber;
	private int issueNumber;
	private int sortOrder;

	public int getVolumeNumber() {
		return volumeNumber;
	}

	public int getIssueNumber() {
		return issueNumber;
	}

	public String getIssueUrl() {
		return issueUrl;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getUniqueid() {
		return uniqueid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Date getDate() {
		return date;
	}

	public String getIssuePath() {
		return issuePath;
	}

	public void setIssuePath(String issuePath) {
		this.issuePath = issuePath;
	}

	public float getDownloadSize() {
		return downloadSize;
	}

	public String getBlurb() {
		return blurb;
	}

	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}

	/**
	 * The cover sits beside the PDF as <uniqueid>.png, and the property file is <uniqueid>.xml.
	 */
	public File getCover() {
		return new File(issuePath, new StringBuilder(String.valueOf(uniqueid)).append(".png").toString());
	}

	public String getPathToProperty() {
		return issuePath + "/" + uniqueid + ".xml";
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

}
