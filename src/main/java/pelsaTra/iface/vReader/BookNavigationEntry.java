/*
 * Navigation entry of type etOtherBook holding a book creator string; the copy constructor takes
 * the source's getType() result and creator.
 */
package pelsaTra.iface.vReader;

import java.io.Serializable;

public class BookNavigationEntry extends NavigationEntry implements Serializable {
    private static final long serialVersionUID = 421918271895330215L;

    public String book_creator_;

    public BookNavigationEntry(String book_creator) {
        super(NavigationEntry.EntryType.etOtherBook);
        book_creator_ = book_creator;
    }

    public BookNavigationEntry(BookNavigationEntry book_navigation_entry) {
        super(book_navigation_entry.getType());
        book_creator_ = book_navigation_entry.book_creator_;
    }

}
