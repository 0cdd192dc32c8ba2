/*
 * Shows a multi-choice list of either state names or specialist names, chosen by the isState flag,
 * and mirrors the checked rows into the static filterFactory shared through FragmentEventActivity.
 * onCreateView picks the list source and the saved selection, builds the click handler and adapter
 * in initListViewItems, hands that handler to the activity's title and bottom bars, and then
 * re-checks the saved items. Each row click rebuilds the selection from the list's checked
 * positions, writes it to filterFactory and refreshes the match count label. A RESET message from
 * the bars clears both the list and the filter.
 */
package events.fragmentActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import events.activity.EventObject;

import java.util.ArrayList;

import zalnorix.asge.activity.R;

public class StateSpecFilterFragment extends BaseFragment {
    /**
     * True lists states, false lists specialists; the value stored in the arguments bundle
     * replaces it in onCreateView, so it survives the fragment being recreated through the
     * no-argument constructor.
     */
    private boolean isState;
    private ListView listView;
    /**
     * Rows shown in the list; an index here is the same as the list position, which
     * getItemByPosition and setChoosenItems both rely on. It starts empty so the loops over it are
     * safe before onCreateView fills it.
     */
    private String[] arrayString = new String[0];
    private Context mContext;
    private View inflateView;
    private String[] choosenDefault;
    private TextView textViewMaches;

    public StateSpecFilterFragment(){
    }

    public StateSpecFilterFragment(boolean isState){
        this.isState = isState;
        // kept for when the screen is recreated
        Bundle arguments = new Bundle();
        arguments.putBoolean("isState", isState);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setFragmentType(FragmentEventActivity.TitleType.STATESPECFILTER);
        inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.event_spec_state_filter, null, false);
        this.mContext = getActivity();
        // Arguments take precedence over the field, since a recreated fragment only has the flag
        // in its bundle.
        if (getArguments() != null) {
            isState = getArguments().getBoolean("isState");
        }

        textViewMaches = (TextView) inflateView.findViewById(R.id.MatchCount);
        listView = (ListView) inflateView.findViewById(R.id.ListView_Items);

        // The label reads the count straight from filterFactory, so it only needs textViewMaches
        // to be found first.
        setTextViewData();

        choosenDefault = new String[0];

        if (isState){
            setFragmentTitle(getString(R.string.event_select_state));
            ((FragmentEventActivity)mContext).setTitle(getString(R.string.event_select_state));
            arrayString = EventObject.getInstance().getStatesList().toArray(new String[EventObject.getInstance().getStatesList().size()]);
            // This is the array filterFactory holds, not a copy, and may be null when no filter
            // was stored; setChoosenItems treats null as "uncheck everything".
            choosenDefault = FragmentEventActivity.filterFactory.desiredStates;
        } else {
            setFragmentTitle(getString(R.string.event_select_specialist));
            ((FragmentEventActivity)mContext).setTitle(getString(R.string.event_select_specialist));
            arrayString = EventObject.getInstance().getSpecialisitList().toArray(new String[EventObject.getInstance().getSpecialisitList().size()]);
            choosenDefault = FragmentEventActivity.filterFactory.desiredSpec;
        }

        initNavigationBar();

        // handlerClicked is created inside initListViewItems, so this call must come before the
        // bar setup below or the bars would receive the previous handler.
        initListViewItems();
        ((FragmentEventActivity)mContext).configTitleBtns(FragmentEventActivity.TitleType.STATESPECFILTER, handlerClicked);
        ((FragmentEventActivity)mContext).configBottomBar(FragmentEventActivity.TitleType.STATESPECFILTER, handlerClicked);

        // Runs after the adapter is set, because setItemChecked needs the rows to exist.
        setChoosenItems(choosenDefault);

        return inflateView;
    }

    private void initListViewItems(){

        this.handlerClicked = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String InfoToConfirm = "";
                // msg.obj must be a FilterListFragment.BtnClicked; any other object makes this
                // cast throw.
                FilterListFragment.BtnClicked btnClicked = (FilterListFragment.BtnClicked) msg.obj;
                switch (btnClicked) {
                    // Turns the filter off in filterFactory, refreshes the count, unchecks every
                    // row, then stores a null selection, which also sets the matching On flag to
                    // false.
                    case RESET:
                        if (isState){
                            FragmentEventActivity.filterFactory.StatesFilterTurnOff();
                        } else {
                            FragmentEventActivity.filterFactory.SpecFilterTurnOff();
                        }
                        setTextViewData();
                        setChoosenItems(null);
                        setFilterCollection(null);
                        break;
                    // Only in specialist mode does this build text: each desired entry followed by
                    // ", ", so {"A","B"} gives "A, B, "; in state mode the text stays empty.
                    case DONE:
                        if (!isState){
                            if (FragmentEventActivity.filterFactory.SpecFilterOn){
                                InfoToConfirm = "";
                                for(String buff : FragmentEventActivity.filterFactory.getDesiredSpec()){
                                    InfoToConfirm = InfoToConfirm + buff + ", ";
                                }
                            } else if (FragmentEventActivity.filterFactory.StateFilterOn){
                                InfoToConfirm = "";
                                for(String buff : FragmentEventActivity.filterFactory.getDesiredStates()){
                                    InfoToConfirm = InfoToConfirm + buff + ", ";
                                }
                            }
                        }
                        break;
                }
            }
        };

        listView.setAdapter(new ArrayAdapter(mContext,R.layout.event_state_spec_list_item, R.id.text1, arrayString));

        listView.setCacheColorHint(0);
        listView.setItemsCanFocus(false);
        // Multiple choice mode makes the list track several checked rows, read back with
        // getCheckedItemPositions in the click listener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The sparse array can keep rows that were unchecked with a false value, so
                // valueAt filters them: after checking rows 0 and 3 and unchecking 0, keys {0,3}
                // with values {false,true} yield only row 3.
                SparseBooleanArray chosen = listView.getCheckedItemPositions();
                ArrayList<String> choosen = new ArrayList<String>();
                for(int i=0;i<chosen.size();i++)
                    if(chosen.valueAt(i))
                        choosen.add(getItemByPosition(chosen.keyAt(i)));

                // An empty selection turns the filter off in setFilterCollection.
                setFilterCollection(choosen.toArray(new String[] {}));
                setTextViewData();
            }
        });
    }

    private void initNavigationBar(){
    }

    /**
     * For each saved name, searches arrayString linearly and checks the first row with an equal
     * name; names no longer in the list are ignored, and null unchecks all rows instead.
     */
    private void setChoosenItems(String[] choosen){
        if (choosen != null){
            for(String choosenItem : choosen){
                for (int i = 0; i < arrayString.length; i++){
                    if (choosenItem.equals(arrayString[i])){
                        listView.setItemChecked(i, true);
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < arrayString.length; i++){
                listView.setItemChecked(i, false);
            }
        }
    }

    /**
     * The On flag is true only for a non-empty array, but the array is stored as given, so an
     * empty array or null is kept too.
     */
    private void setFilterCollection(String[] choosen){
        if (isState){
            if (choosen != null && choosen.length != 0){
                FragmentEventActivity.filterFactory.StateFilterOn = true;
            } else {
                FragmentEventActivity.filterFactory.StateFilterOn = false;
            }
            FragmentEventActivity.filterFactory.desiredStates = choosen;
        } else {
            if (choosen != null && choosen.length != 0){
                FragmentEventActivity.filterFactory.SpecFilterOn = true;
            } else {
                FragmentEventActivity.filterFactory.SpecFilterOn = false;
            }
            FragmentEventActivity.filterFactory.desiredSpec = choosen;
        }
    }

    public void setTextViewData(){
        	textViewMaches.setText("(" + Integer.toString(FragmentEventActivity.filterFactory.getMatchesCount()) + getString(R.string.event_matching_events));
    }

    public String getItemByPosition(int position){
        // A position outside arrayString throws ArrayIndexOutOfBoundsException.
        return (String) arrayString[position];
    }

}
