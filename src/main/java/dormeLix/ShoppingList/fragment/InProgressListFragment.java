/*
 * Shows the items of one shopping list that are not done, in a vertical, drag-sortable
 * DragListView. It also shows a decoration image, visible only in December. As in
 * DoneListFragment, onCreateView reads the account key from the arguments, and the list id and
 * remote key are copied from the host itemlist activity on the first resume. The adapter is
 * rebuilt from ItemController on every resume. A finished drag writes new positions for all items
 * locally and, when both keys are set, to Firebase. Its host listener has a single callback,
 * called before the adapter is attached.
 */
package dormeLix.ShoppingList.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import dormeLix.ShoppingList.R;
import dormeLix.ShoppingList.activity.itemlist;
import dormeLix.ShoppingList.core.Item;
import dormeLix.ShoppingList.core.ItemController;
import dormeLix.ShoppingList.core.ItemFirebaseDatabase;
import dormeLix.ShoppingList.listAdapter.itemDragListAdapter;

public class InProgressListFragment extends Fragment {
    /**
     * Assigned in onAttach and nulled in onDetach; onResume dereferences it directly.
     */
    private InProgressListFragment.OnFragmentInteractionListener mListener;
    public String accountGuid;
    /**
     * Copied from the activity once; Firebase saves require it to be non-null and non-empty.
     */
    public String guid = "";

    public InProgressListFragment() {
    }

    public DragListView itemListView = null;
    public itemDragListAdapter itemListAdapter;
    public TextView lblEmptyList;

    /**
     * Stays -1 until the first onResume copies the activity's list id.
     */
    public int listId = -1;

    /**
     * Puts accountGuid under the "accountGuid" key that onCreateView reads back.
     */
    public static InProgressListFragment newInstance(String accountGuid) {
        InProgressListFragment fragment = new InProgressListFragment();
        Bundle args = new Bundle();

        args.putString("accountGuid", accountGuid);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_in_progress_list, container, false);
        itemListView = view.findViewById(R.id.listViewItem);
        lblEmptyList = view.findViewById(R.id.lblEmptyList);
        accountGuid = getArguments().getString("accountGuid");

        // Christmas decoration shown in December
        if (Calendar.getInstance().get(Calendar.MONTH) >= Calendar.DECEMBER){
            // DECEMBER is the last month, so only December reaches this branch.
            view.findViewById(R.id.imgNoel3).setVisibility(View.VISIBLE);
        } else {
            // Uses INVISIBLE rather than GONE, so the image keeps its space in the layout during
            // the other months.
            view.findViewById(R.id.imgNoel3).setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {

        // Runs only on the first resume; the cast assumes the host is an itemlist.
        if(listId == -1) {
            itemlist actualActivity = (itemlist) getActivity();
            listId = actualActivity.listId;
            guid = actualActivity.guid;
        }
        List<Item> items = ItemController.Instance(getActivity()).GetItems(listId);

        Iterator<Item> iter = items.iterator();

        // Keep only the items that are not done
        while (iter.hasNext()) {
            Item item = iter.next();
            // Done items are removed, so this list and DoneListFragment's list never share an
            // item.
            if (item.Done){
                iter.remove();
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemListView.setLayoutManager(layoutManager);
        // Because this is an InProgressListFragment, the adapter shows the edit button on each
        // row.
        itemListAdapter = new itemDragListAdapter(this, items, R.layout.list_item, R.id.layoutListItem,lblEmptyList,listId);

        mListener.onFragmentInteraction(Uri.EMPTY);

        itemListView.setAdapter(itemListAdapter, false);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(300);
        itemListView.getRecyclerView().setItemAnimator(itemAnimator);

        itemListView.setCanDragHorizontally(false);
        itemListView.setDragListListener(new DragListView.DragListListener()
        {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {

                // All positions are rewritten after a move: dragging index 2 to 0 in [A, B, C]
                // gives [C, A, B], saved as C=0, A=1, B=2.
                if (fromPosition != toPosition) {
                    for (Item item : itemListAdapter.getItemList()) {
                        item.Position = itemListAdapter.getPositionForItem(item);
                        Log.i("liste ID",String.valueOf(listId));

                            ItemController.Instance(getActivity()).SaveItem(listId, item);

                            // The remote save needs an accountGuid other than the empty string
                            // (null passes) and a non-empty guid.
                            if(!"".equals(accountGuid) &&  guid != null && !guid.isEmpty()) {
                                ItemFirebaseDatabase.Instance().SaveItem(item, guid);
                            }
                    }

                }
            }
        });

        // Toggles the empty-list label; unlike DoneListFragment, no items-loaded callback follows
        // here.
        itemListAdapter.itemListDatabound();


        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without this listener makes attach throw.
        if (context instanceof InProgressListFragment.OnFragmentInteractionListener) {
            mListener = (InProgressListFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

    }
}
