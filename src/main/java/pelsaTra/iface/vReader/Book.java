/*
 * Loads the one descriptive record of a book from the book table when constructed, and exposes it
 * through getters. The constructor runs one SELECT through SQLiteImpl.executeRequest, copies the
 * first row's columns into private fields, then closes the cursor, so the getters only read those
 * fields and never query again. If the query gives null or no rows, the text getters return null
 * and the id getters return 0.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import pelsaTra.vReader.SQLiteImpl;

/**
 * Provides structured access to the book database: All information about
 * the book package is stored in the book table.
 * In particular, the book contain information used in the file menu,
 * including a license description.
 */
public class Book {


    /**
     * Each constant carries an integer code in i, 0 to 3 in declaration order, so the code equals
     * ordinal().
     */
    public enum LicenseModels {
        lmUnrestricted(0),
        lmSubscription(1),
        lmSubscriptionExpiry(2),
        lmPermanent(3);

        public int i;

        LicenseModels(int value) {
            i = value;
        }
    }


    private String formal_title;
    private String title;
    private String publisher;
    private String version;
    private String about_text;
    private String license_text;
    private String disclaimer_text;
    private String missing_document_text;
    private String restricted_document_text;
    private int modulelist_image_id;
    private int homebutton_image_id;
    private int homebutton_document_id;


    /**
     * Only the first row is read, so extra rows in book are ignored.
     */
    public Book()
    {
        Cursor result = SQLiteImpl.executeRequest("" +
                "SELECT formal_title, title, publisher, version, about_text, " +

                " license_text, disclaimer_text, missing_document_text, " +
                "restricted_document_text, modulelist_image_id, homebutton_image_id, homebutton_document_id " +

                "FROM book;");

        // moveToFirst returns false on an empty result, so the copy is skipped rather than read
        // from an invalid position.
        if ((result != null) && (result.moveToFirst()))
        {
            // Columns are looked up by name rather than position, so the SELECT list can be
            // reordered without changing these reads.
            formal_title = result.getString(result.getColumnIndex("formal_title"));
            title = result.getString(result.getColumnIndex("title"));
            publisher = result.getString(result.getColumnIndex("publisher"));
            version = result.getString(result.getColumnIndex("version"));
            about_text = result.getString(result.getColumnIndex("about_text"));

            license_text = result.getString(result.getColumnIndex("license_text"));
            disclaimer_text = result.getString(result.getColumnIndex("disclaimer_text"));
            missing_document_text = result.getString(result.getColumnIndex("missing_document_text"));
            restricted_document_text = result.getString(result.getColumnIndex("restricted_document_text"));
            modulelist_image_id = result.getInt(result.getColumnIndex("modulelist_image_id"));
            homebutton_image_id = result.getInt(result.getColumnIndex("homebutton_image_id"));
            homebutton_document_id = result.getInt(result.getColumnIndex("homebutton_document_id"));
        }

        // The cursor is closed after any row is copied, also when it is empty.
        if (result != null)
            result.close();
    }

   public boolean valid() {return false;}
   public int readerVersion() { return 0;}



   public String formalTitle() {return formal_title;}
   public String title() {return title;}
   public String publisher() {return publisher;}
   public String version() {return version;}

   public int creatorId() { return 0;}
   public LicenseModels licenseModel() { return LicenseModels.lmUnrestricted;}
   public int trialDays() { return 0;}
   public int freeUses() { return 0;}


   public String aboutText() {return about_text;}
   public String licenseText() {return license_text;}
   public String disclaimerText() {return disclaimer_text;}
   public String missingDocumentText() {return missing_document_text;}
   public String restrictedDocumentText() {return restricted_document_text;}


   /**
    * These ids are also 0 when no row was found, so a caller cannot tell an absent row from a
    * stored 0.
    */
   public int moduleListImageId() { return modulelist_image_id;}
   public int homeButtonImageId() { return homebutton_image_id;}
   public int homeButtonDocumentId() { return homebutton_document_id;}


}
