/*
 * Shows the done items of one shopping list in a vertical, drag-sortable DragListView. newInstance
 * stores the account key in the arguments, and onCreateView reads it back and finds the views. On
 * every resume, onResume loads the list's items from ItemController, drops those not done, and
 * binds the rest through a fresh itemDragListAdapter. The list id and remote key are copied from
 * the host itemlist activity only on the first resume. A finished drag re-saves every item's
 * position locally, and also to Firebase when both keys are set. The host must implement
 * OnFragmentInteractionListener, and onResume calls it before and after binding.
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

import java.util.Iterator;
import java.util.List;

import dormeLix.ShoppingList.R;
import dormeLix.ShoppingList.activity.itemlist;
import dormeLix.ShoppingList.core.Item;
import dormeLix.ShoppingList.core.ItemController;
import dormeLix.ShoppingList.core.ItemFirebaseDatabase;
import dormeLix.ShoppingList.listAdapter.itemDragListAdapter;

public class DoneListFragment extends Fragment implements ListFragment {
    /**
     * Set in onAttach and cleared in onDetach; onResume calls it without a null check, so it
     * relies on the fragment being attached.
     */
    private DoneListFragment.OnFragmentInteractionListener mListener;
    public String accountGuid;
    public String guid = "";

    public DoneListFragment() {
    }

    public DragListView itemListView = null;
    public itemDragListAdapter itemListAdapter;
    public TextView lblEmptyList;

    /**
     * -1 means the id has not yet been taken from the activity; onResume copies listId and guid
     * only while it is -1, so later resumes keep the first values.
     */
    public int listId = -1;

    public static DoneListFragment newInstance(String accountGuid) {
        DoneListFragment fragment = new DoneListFragment();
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
        View view = inflater.inflate(R.layout.fragment_done_list, container, false);
        itemListView = view.findViewById(R.id.listViewItem);
        lblEmptyList = view.findViewById(R.id.lblEmptyList);

        // Without arguments, as with the bare constructor, getArguments() returns null and this
        // line throws.
        accountGuid = getArguments().getString("accountGuid");
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        if(listId == -1) {
            // Any host other than itemlist throws ClassCastException here.
            itemlist actualActivity = (itemlist) getActivity();
            listId = actualActivity.listId;
            guid = actualActivity.guid;
        }
        Log.i("pouet pouet", "sddddd");
        List<Item> items = ItemController.Instance(getActivity()).GetItems(listId);

        Iterator<Item> iter = items.iterator();

        // Keep only the items that are done
        while (iter.hasNext()) {
            // Removing through the iterator rather than the list avoids
            // ConcurrentModificationException; GetItems must return a modifiable list.
            Item item = iter.next();
            if (!item.Done) {
                iter.remove();
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemListView.setLayoutManager(layoutManager);
        // A new adapter is built on each resume; passing this fragment, not an
        // InProgressListFragment, makes each row show the delete button.
        itemListAdapter = new itemDragListAdapter(this, items, R.layout.list_item, R.id.layoutListItem, lblEmptyList, listId);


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

                // Every item is re-saved because all positions between the two ends shift:
                // dragging index 0 to 2 in [A, B, C] gives [B, C, A], saved as B=0, C=1, A=2.
                if (fromPosition != toPosition) {
                    for (Item item : itemListAdapter.getItemList()) {
                        item.Position = itemListAdapter.getPositionForItem(item);
                        ItemController.Instance(getActivity()).SaveItem(listId, item);

                        // A null accountGuid passes this test, since only the empty string skips
                        // the remote save; the local save above happens regardless.
                        if(!"".equals(accountGuid) &&  guid != null && !guid.isEmpty()) {
                            ItemFirebaseDatabase.Instance().SaveItem(item, guid);
                        }
                    }

                }
            }
        });

        itemListAdapter.itemListDatabound();
        // Only this fragment's listener has the loaded callback, and it is called after the empty
        // label is updated.
        mListener.onFragmentItemsLoaded();


        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener fails at once with a RuntimeException naming
        // the context.
        if (context instanceof DoneListFragment.OnFragmentInteractionListener) {
            mListener = (DoneListFragment.OnFragmentInteractionListener) context;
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
        void onFragmentItemsLoaded();
    }
}
