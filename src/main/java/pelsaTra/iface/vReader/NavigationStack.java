/*
 * Keeps an ordered history of navigation entries with a cursor into it, and stores that history in
 * a private app file named from the component id so that a new instance reloads it. The
 * constructor reads serialized entries back and puts the cursor on the last one. Push, Replace and
 * pushToPosition change the list and then save it on a background thread, unless the shared
 * pelsaTra_2 instance says not to. While the navigation lock is set, Push only appends and leaves
 * the cursor alone, and stepping up to the top clears the lock. NavigateToCurrent turns the entry
 * at the cursor into a screen or document display call.
 */
package pelsaTra.iface.vReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vreader;

public class NavigationStack {
	/**
	 * Filled with vreader.componentUnicID, so each component keeps its own history file; the
	 * constructor, saveCurrentState and clearCurrentState must all build the same name.
	 */
	private static final String key_format = "%s.navStack";
	/**
	 * Static, so saves from every instance and every background thread write the file one at a
	 * time instead of interleaving.
	 */
	private static final Object saveLock = new Object();
	private Vector<NavigationEntry>	m_stack = new Vector<NavigationEntry>();
	/**
	 * Index of the current entry, or -1 when the stack is empty, as set by SetCurrent(-1) on an
	 * empty list or by Clear.
	 */
	private int	current_;
	/**
	 * While true, Push appends without trimming forward entries or moving current_.
	 */
	private boolean navigateLocked;
	
	/**
	 * Returns the stack held by the pelsaTra_2 singleton instead of building a new one.
	 */
	public static NavigationStack GetInstance() { 
		
		return pelsaTra_2.getInstance().getNavigationStack();

		
	}
	
	public static void Cleanup()
	{
		pelsaTra_2.getInstance().cleanNavigationStack();
	}
	/**
	 * Writes each entry as its own serialized object, in stack order, replacing the file's
	 * previous contents; the constructor reads them back one object per entry, and neither
	 * current_ nor the lock is stored.
	 */
	public void saveCurrentState() {
		if(!pelsaTra_2.getInstance().isDontSaveStack()) {
			new Thread() {
			
				@Override
				public void run() {
					synchronized (saveLock) {
					ObjectOutputStream dos = null;
					try {
					
						dos = new ObjectOutputStream(pelsaTra_2.getInstance().getContext().openFileOutput(String.format(key_format, vreader.componentUnicID),0));
						// Copies the list into an array first, so the loop works on a fixed
						// snapshot while the caller's thread keeps changing m_stack.
						Object[] entries = m_stack.toArray();
						for (int i = 0; i<entries.length;i++)
						{
							NavigationEntry entry = (NavigationEntry) entries[i];
							dos.writeObject(entry);
						}
						dos.close();
						return;
					} 
					catch (Exception e) 
					{
						if(dos != null) {
							try {
								dos.close();
							} 
							catch (IOException e1) {		
								
							}
						}
						e.printStackTrace();
						return;
					}
					}
					
				}
					
			}.start();
		}
	}
	/**
	 * Opening for writing truncates the file and the stream writes only its header, so the next
	 * load finds no entries; the in-memory stack is left as it is.
	 */
	public void clearCurrentState() {
		if(!pelsaTra_2.getInstance().isDontSaveStack()) {
		
			ObjectOutputStream dos = null;
			try {
			
				dos = new ObjectOutputStream(pelsaTra_2.getInstance().getContext().openFileOutput(String.format(key_format, vreader.componentUnicID),0));
				 
				dos.close();
				return;
			} 
			catch (Exception e) 
			{
				if(dos != null) {
					try {
						dos.close();
					} 
					catch (IOException e1) {		
						
					}
				}
				e.printStackTrace();
				return;
			}
		}
	}
	/**
	 * A missing or empty file ends the read loop at once and leaves the stack empty with current_
	 * at -1.
	 */
	public NavigationStack()
	{
		ObjectInputStream dis = null;
		try
		{			
			dis = new ObjectInputStream(pelsaTra_2.getInstance().getContext().openFileInput(String.format(key_format, vreader.componentUnicID)));
			
			// reads entries until the end of the stream raises an exception
			do 
			{
				m_stack.add((NavigationEntry)dis.readObject());
			}
			while (true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(dis!=null)
				try {
					dis.close();
				} catch (IOException e1) {
					e.printStackTrace();
				}
		}
		// Puts the cursor on the last loaded entry; for example, three entries give current_ = 2.
		SetCurrent(-1);
		navigateLocked = false;
	}
	/**
	 * -1 means the top of the stack; any other value is stored as given, without a range check.
	 */
	public void SetCurrent(int current )
	{
		if (current == -1)
			current_ = m_stack.size() - 1;
		else
			current_ = current;
	}
	public int GetCurrent() {
		return current_;
	}
	
	public void IncrementCurrent()
	{
		if(current_+1 < m_stack.size()){
			current_++;
			if(AtTop()) navigateLocked = false;
		}
	}
	public void DecrementCurrent()
	{
		// Stops at 0, so stepping back from the oldest entry leaves the cursor there.
		if(current_ !=0) 	current_--;
	}
	/**
	 * Returns null instead of throwing when the cursor is -1 or past the end of the list.
	 */
	public NavigationEntry Current()
	{
		return  ((m_stack.size() > current_) && (current_>= 0))?
				m_stack.get(current_) : null;
	}
	/**
	 * Scans the whole list, not just up to the cursor, and keeps the highest-indexed
	 * DocumentNavigationEntry that is neither an IndexDocumentNavigationEntry nor a
	 * ModuleNavigationEntry; the cursor only gates the scan. For example, [module, doc A, index,
	 * doc B] returns doc B.
	 */
	public DocumentNavigationEntry getLastNonLeftFameEntry(){
		DocumentNavigationEntry last = null;
		if ((m_stack.size() > current_) && (current_>= 0)){
			for(int i = 0; i <m_stack.size();i++ ){
				if(!(m_stack.get(i) instanceof DocumentNavigationEntry.IndexDocumentNavigationEntry) &&
						!(m_stack.get(i) instanceof ModuleNavigationEntry) &&
						m_stack.get(i) instanceof DocumentNavigationEntry) 
					last =(DocumentNavigationEntry) m_stack.get(i);
			}
			return last;
		}
		else return last;
	}	
	public boolean AtBottom()
	{
		return current_== 0;
	}
	public boolean AtTop()
	{
		return	current_==  m_stack.size() - 1;
	}
	/**
	 * Inserts without moving current_, so an insert at or below the cursor shifts the current
	 * entry up one index while current_ stays where it was.
	 */
	public void pushToPosition(int position, NavigationEntry entry) 
	{
		m_stack.add(position, entry);
		saveCurrentState();
	}
	/**
	 * When unlocked it works like browser history: with five entries and current_ = 1, entries 2
	 * to 4 are removed, the new entry becomes index 2, and the cursor moves to it.
	 */
	public void Push(NavigationEntry entry)
	{
		if (!navigateLocked) {
			while (current_ + 1 < m_stack.size())
				m_stack.remove(m_stack.size() - 1);
			m_stack.add(entry);
			current_ = m_stack.size() - 1;
		} else {
			// When locked, the entry goes on top and the cursor stays put, so IncrementCurrent can
			// later step up to it.
			m_stack.add(entry);
		}
		saveCurrentState();
	}
	public void Replace(NavigationEntry entry)
	{
		m_stack.set(current_, entry);
		saveCurrentState();
	}
	/**
	 * Removes the top entry, which need not be the current one, and pulls the cursor down only if
	 * it now points past the end; the file is not rewritten here.
	 */
	public void Pop()
	{
		if (m_stack.size() > 0) {
			m_stack.remove(m_stack.size() - 1);
			if (current_ >= m_stack.size())
				current_ = m_stack.size() - 1;
		}
	}
	/**
	 * Empties memory only and leaves the saved file alone; clearCurrentState handles the file.
	 */
	public void Clear()
	{
		m_stack.clear();
		current_ = -1;
	}
	public NavigationEntry getNavicationEntryAtPosition(int position) 
	{
		return  (position >= 0 && position < m_stack.size()) ?  m_stack.get(position) : null;
	}
	public int Size()
	{
		return m_stack.size();
	}
	public boolean Empty()
	{
		return Size() == 0;
	}
	public void setNavigationLock(boolean lock){
		navigateLocked = lock;
	}
	public boolean getNavigationLock(){
		return navigateLocked;
	}
	/**
	 * Expects current_ to be a valid index. The entry type picks the screen, document entries pass
	 * their document id, and types not listed display nothing.
	 */
	public void NavigateToCurrent()
	{
		NavigationEntry entry = m_stack.get(current_);
		switch (entry.getType())
		{
			case etModule:
				pelsaTra_2.getInstance().displayScreenWithType(pelsaTra_2.ScreenTypes.screenModule);
				break;	
			case etDocument:
				pelsaTra_2.getInstance().displayDocumentWithId(((DocumentNavigationEntry)entry).document_id_ );
				break;
			case etModuleList:
				pelsaTra_2.getInstance().displayScreenWithType(pelsaTra_2.ScreenTypes.screenModuleList);
				break;
			case etFavorite:
				pelsaTra_2.getInstance().displayScreenWithType(pelsaTra_2.ScreenTypes.screenFavorites);
				break;
			case etInfo:
				pelsaTra_2.getInstance().displayScreenWithType(pelsaTra_2.ScreenTypes.screenInfo);
				break;
			default:
				break;	
		}
		// Stores 1 under this state id after every call, whatever the entry type.
		PersistentState.Set(7146274, 1);

	}
}
