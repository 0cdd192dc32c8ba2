/*
 * Search hit for one reader document: the name serves as title, the text as description and the
 * document reference as result key. Opening it notifies the optional search-start configurator,
 * then starts the owning component's view with this item.
 */
package pelsaTra.vReader;

import android.content.Context;

import zalnorix.bll.lancher.Component;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetFactory;

public class vReaderSearchResult extends SearchResultItem {

    private String docName_;
    private String docRef_;
    private String text_;
    private String docTitle;

    public vReaderSearchResult(Component component, String doc_name, String text, String doc_ref, String doc_title) {
        super(component);
        docRef_ = doc_ref;
        docName_ = doc_name;
        text_ = text;
        docTitle = doc_title;
    }

    public String docTitle() {
        return docTitle;
    }

    public String docRef() {

        return docRef_;
    }

    /**
     * Changes the name used by getTitle, equals and hashCode, so it should not be called while the
     * item sits in a hash-based collection.
     */
    public void setTitle(String string) {
        this.docName_ = string;

    }

    @Override
    public String getTitle() {

        return docName_;
    }

    @Override
    public String getDescription() {
        return text_;
    }

    @Override
    public void getRunSearchComponent(Context mContext) {

            if(TargetFactory.getInstance().getSearchStartConfigurator()!= null)
                TargetFactory.getInstance().getSearchStartConfigurator().onSearchStart(mContext);
            getComponent().startComponentView(mContext, this);

    }

    @Override
    public String getSearchResaltKey() {
        return docRef_;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof vReaderSearchResult))
            return false;
        // Equal items share docName_, which keeps hashCode consistent. Both names and references
        // must be non-null.
        return (docName_.equals(((vReaderSearchResult) o).docName_) && docRef_.equals(((vReaderSearchResult) o).docRef_) && getComponent().equals(((vReaderSearchResult) o).getComponent()));
    }

    @Override
    public int hashCode() {
        return docName_.hashCode();
    }

}
