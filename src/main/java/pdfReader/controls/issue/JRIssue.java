/*
 * Holds one issue of a library: its identity, display texts, ordering numbers, download URL and
 * size, and the folder where its files live. An issue is built either from a URL, with a uniqueid
 * derived from that URL, or from a plist dictionary, whose URL comes from the base download URL in
 * the JRManager singleton. Cover and property paths are derived from the folder and uniqueid.
 * Three static comparators order issues and cover names.
 */
package pdfReader.controls.issue;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.Real;

public class JRIssue
{

    /* Variables */
    private float        downloadSize;
    private String       uniqueid;
    private String       title;
    private String       description;
    private String       issuePath;
    private int          sortOrder;
    private String       issueUrl;
    private Date         date;
    private String       blurb;
    /**
     * Default pattern, replaced when the plist has a dateFormat entry.
     */
    private String       dateFormat         = "MMMM yyyy";
    private int          volumeNumber;
    private int          issueNumber;

    public JRIssue(String issueUrl, String issuePath, String title)
    {
        super();
        this.issuePath = issuePath;
        this.issueUrl = issueUrl;
        this.title = title;
        // The id is the decimal form of the URL string's hash code, which can be negative; for
        // example "-1543" gives file names such as -1543.png.
        uniqueid = String.valueOf(issueUrl.hashCode());
    }

    /* Constructor build issue property from plist */
    public JRIssue(PList property, String issuePath)
    {
        this.issuePath = issuePath;
        Dict dict = (Dict) property.getRootElement();
        // Without a dictionary root or a uniqueid entry, only issuePath is set and every other
        // field stays null, zero or at its default; JRManager drops such issues only when they
        // come from the preinstalled folder.
        if (dict != null && dict.getConfiguration("uniqueid") != null)
        {
            uniqueid = dict.getConfiguration("uniqueid").getValue();
            // Title is read without a default, so the plist must contain it.
            title = dict.getConfiguration("title").getValue();
            // description and blurb are the only text fields given a default here.
            description = dict.getConfigurationWithDefault("description", new zalnorix.xml.plist.domain.String()).getValue();
            blurb = dict.getConfigurationWithDefault("blurb", new zalnorix.xml.plist.domain.String()).getValue();
            date = ((zalnorix.xml.plist.domain.Date) dict.getConfigurationObject("date")).getValue();
            zalnorix.xml.plist.domain.Integer configurationIntegerSortOrder = dict.getConfigurationInteger("sortOrder");
            zalnorix.xml.plist.domain.Integer configurationIntegerIssueNumber = dict.getConfigurationInteger("issue");
            zalnorix.xml.plist.domain.Integer configurationIntegerVolume = dict.getConfigurationInteger("volume");
            Real realDownload = (Real) dict.getConfigurationObject("downloadSize");
            zalnorix.xml.plist.domain.String configurationObjectDateFormat = dict.getConfiguration("dateFormat");
            // Missing issue, volume and sortOrder entries leave these numbers at 0, which the
            // comparator then treats as the lowest volume and issue.
            if (configurationIntegerIssueNumber != null)
                issueNumber = configurationIntegerIssueNumber.getValue();
            if (configurationIntegerVolume != null)
                volumeNumber = configurationIntegerVolume.getValue();
            if (configurationIntegerSortOrder != null)
                sortOrder = configurationIntegerSortOrder.getValue();
            // With no downloadSize entry the size stays 0.
            if (realDownload != null)
            {
                downloadSize = realDownload.getValue();
            }
            if (configurationObjectDateFormat != null)
            {
                dateFormat = configurationObjectDateFormat.getValue();
            }
            // Needs JRManager.createJRManager to have run first. Every "<uid>" in the base URL is
            // replaced by the id, so a base ending in "/<uid>.pdf" with id 42 ends in "/42.pdf".
            issueUrl = JRManager.getInstance().getConstants().BASE_URL_TO_DOWNLOAD.replace("<uid>", getUniqueid());
        }
    }

    /* Getters */
    public int getVolumeNumber()
    {
        return volumeNumber;
    }

    public int getIssueNumber()
    {
        return issueNumber;
    }

    public String getIssueUrl()
    {
        return issueUrl;
    }

    public String getDateFormat()
    {
        return dateFormat;
    }

    public String getUniqueid()
    {
        return uniqueid;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public Date getDate()
    {
        return date;
    }

    public String getIssuePath()
    {
        return issuePath;
    }

    public void setIssuePath(String issuePath)
    {
        this.issuePath = issuePath;
    }

    public float getDownloadSize()
    {
        return downloadSize;
    }

    public String getBlurb()
    {
        return blurb;
    }

    public void setBlurb(String blurb)
    {
        this.blurb = blurb;
    }

    public File getCover()
    {
        // Cover image at <issuePath>/<uniqueid>.png; the file may not exist.
        return new File(issuePath, uniqueid + ".png");
    }

    public String getPathToProperty()
    {
        // Joined with a literal "/" rather than through File.
        return issuePath + "/" + uniqueid + ".xml";
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    /*
     * Comparator for issues, order is : volume desc, issue desc, sortOrder asc, date desc, title asc
     */
    public static Comparator<JRIssue> COMPARATOR          = new Comparator<JRIssue>() {

                                                              // Orders by volume descending, then issue
                                                              // descending, then sortOrder ascending, then date
                                                              // newest first, then title ascending, and returns 0
                                                              // when all of them are equal. For example, volume 2
                                                              // issue 1 comes before volume 1 issue 5, and at
                                                              // equal volume and issue, sortOrder 1 comes before
                                                              // 3.
                                                              public int compare(JRIssue object1, JRIssue object2)
                                                              {
                                                                  int compareResalt = 0;

                                                                  if (object1.volumeNumber != object2.volumeNumber)
                                                                  {
                                                                      if (object1.volumeNumber < object2.volumeNumber)
                                                                          compareResalt = 1;
                                                                      else
                                                                          compareResalt = -1;
                                                                  }
                                                                  else if (object1.issueNumber != object2.issueNumber)
                                                                  {
                                                                      if (object1.issueNumber < object2.issueNumber)
                                                                          compareResalt = 1;
                                                                      else
                                                                          compareResalt = -1;
                                                                  }
                                                                  // sort on sortOrder
                                                                  else if (object1.sortOrder != object2.sortOrder)
                                                                  {
                                                                      if (object1.sortOrder > object2.sortOrder)
                                                                          compareResalt = 1;
                                                                      else
                                                                          compareResalt = -1;
                                                                  }
                                                                  // sort on date
                                                                  else if (object1.date.compareTo(object2.date) != 0)
                                                                      compareResalt = object2.date.compareTo(object1.date);

                                                                  // sort on title
                                                                  else if (!object1.title.equals(object2.title))
                                                                      compareResalt = (object1.title.compareTo(object2.title));

                                                                  return compareResalt;
                                                              }

                                                          };

    /*
     * Comparator for compare cover names by compare(Volume,sequence) order -> sort Descending
     */
    public static Comparator<String> ComparatorCover      = new Comparator<String>() {

                                                              // Reads the first two dot-separated parts as
                                                              // integers and orders both descending and by number,
                                                              // so "4.1" comes before "3.10" and "3.10" before
                                                              // "3.2". Equal parts give 0. A non-numeric part
                                                              // throws NumberFormatException, and a name without a
                                                              // second part throws when the first parts match.
                                                              public int compare(String object1, String object2)
                                                              {
                                                                  int compareResalt = 0;

                                                                  int year1 = Integer.valueOf(object1.split("\\.")[0]);
                                                                  int year2 = Integer.valueOf(object2.split("\\.")[0]);
                                                                  if (year1 == year2)
                                                                  {
                                                                      int mounth1 = Integer.valueOf(object1.split("\\.")[1]);
                                                                      int mounth2 = Integer.valueOf(object2.split("\\.")[1]);

                                                                      if (mounth1 != mounth2)
                                                                      {
                                                                          if (mounth2 > mounth1)
                                                                              compareResalt = 1;
                                                                          else
                                                                              compareResalt = -1;
                                                                      }
                                                                  }
                                                                  else
                                                                  {
                                                                      if (year2 > year1)
                                                                          compareResalt = 1;
                                                                      else
                                                                          compareResalt = -1;
                                                                  }

                                                                  return compareResalt;
                                                              }
                                                          };

    /*
     * it is used to do not change initial sort
     */
    public static Comparator<String> ComparatorNOTCHANGE	= new Comparator<String>() {

																// Returns 1 for every pair, whichever string is
																// passed first.
																public int compare(String object1, String object2) {
																	return 1;
																}
															};

}
