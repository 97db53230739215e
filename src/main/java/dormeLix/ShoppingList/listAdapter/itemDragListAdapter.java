/*
 * Binds Item objects to the rows of a DragListView owned by one of the list fragments and forwards
 * row actions to the fragment's itemlist activity. Replacing the list also shows or hides an
 * empty-list label, and retries on a Handler if the replacement throws. Each ViewHolder.Bind
 * writes the description with its quantity and strikes through done items. It then attaches
 * checkbox and button listeners that call back into the adapter, which calls the activity.
 * loadListMessage builds a text of the list's open items.
 */
package dormeLix.ShoppingList.listAdapter;

import android.app.Service;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

import dormeLix.ShoppingList.R;
import dormeLix.ShoppingList.activity.itemlist;
import dormeLix.ShoppingList.core.Item;
import dormeLix.ShoppingList.core.ItemController;
import dormeLix.ShoppingList.core.ItemList;
import dormeLix.ShoppingList.fragment.InProgressListFragment;

/**
 * Adapter for a DragListView inside a fragment whose activity is an itemlist. Whether fragment is an
 * InProgressListFragment decides between the edit and the delete action.
 */
public class itemDragListAdapter extends DragItemAdapter<Item, itemDragListAdapter.ViewHolder> {
    /**
     * Used for getActivity() and getString(); the activity is cast to itemlist wherever it is
     * reached.
     */
    private Fragment fragment;
    private LayoutInflater layoutInflater = null;
    private int mLayoutId;
    /**
     * Id of the view inside each row that starts a drag; read by ViewHolder's constructor.
     */
    private int mGrabHandleId;
    /**
     * Must be non-null, since itemListDatabound dereferences it without a check.
     */
    private TextView _lblEmptyList =null;
    private int _listId = 0;
    public itemDragListAdapter(Fragment fragment, List<Item> list, int layoutId, int grabHandleId,TextView lblEmptyList,int listId) {
        super();

        this.fragment = fragment;
        // Ensure that each dragged item is assigned a unique identifier
        setHasStableIds(true);

        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        _lblEmptyList = lblEmptyList;
        _listId = listId;
        // Has to follow the label assignment above, because setItemList calls itemListDatabound,
        // which reads _lblEmptyList.
        setItemList(list);
        // fragment.getActivity() must be non-null here, so the adapter is built while the fragment
        // is attached.
        layoutInflater = (LayoutInflater) fragment.getActivity()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null or empty list shows the label, and any other list hides it; only VISIBLE and
     * INVISIBLE are swapped, so a GONE label stays GONE.
     */
    public void itemListDatabound() {
        if(getItemList() == null || getItemList().size() == 0) {
            if(_lblEmptyList.getVisibility() == View.INVISIBLE) {
                _lblEmptyList.setVisibility(View.VISIBLE);
            }
        } else {
            if(_lblEmptyList.getVisibility() == View.VISIBLE) {
                _lblEmptyList.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        // Stable ids are on, so the Id of each item in the list must be unique.
        return mItemList.get(position).Id;
    }

    @Override
    public void setItemList(List<Item> itemList)   {
        try {
            super.setItemList(itemList);
            itemListDatabound();

        } catch (Exception e){
            // Retry later on the main thread if the list could not be set now
            // new Handler() binds to the calling thread's Looper. The retry has no catch, so a
            // second failure is thrown from the posted task.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // itemDragListAdapter.super reaches DragItemAdapter's setItemList directly, so
                    // the retry does not re-enter this override's catch.
                    itemDragListAdapter.super.setItemList(itemList);
                    itemListDatabound();
                }
            });
        }




    }

    @Override
    public itemDragListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored layoutInflater.
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new itemDragListAdapter.ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(itemDragListAdapter.ViewHolder holder, int position) {
        // Lets DragItemAdapter bind the row first; Bind then applies the item at this position.
        super.onBindViewHolder(holder, position);
        holder.Bind(mItemList.get(position), position);



    }

    /**
     * Returns "" when the activity's list is not found or there is no item list. Otherwise, take
     * list "Groceries" with Milk (Qty 2, open), Bread (Qty 0, open) and Eggs (done). The text is
     * the app name followed by "Groceries" :, then the lines " - Milk x 2" and " - Bread".
     */
    public String loadListMessage() {
        ItemController controller = ItemController.Instance(fragment.getActivity());

        // Uses the activity's listId, not the _listId passed to the constructor.
        ItemList defaultList = controller.GetList(((itemlist) fragment.getActivity()).listId);
        if(defaultList == null) {
            return "";
        }

        if(getItemList() == null) {
            return "";
        }

        String msg = fragment.getString(R.string.app_name) + " " + "\"" + defaultList.Description + "\"" + " : ";

        for(Item li: getItemList() ) {
            if(!li.Done) {
                msg += "\n - " + li.Description + (li.Qty > 0 ? String.format(" x %d", li.Qty) : "");
            }
        }

        return msg;
    }

    /**
     * Forwards to the activity in two steps: the changed item first, then only its new Done value.
     */
    public void itemDoneStateChanged(Item item) {
        ((itemlist) fragment.getActivity()).itemChanged(item);
        ((itemlist) fragment.getActivity()).itemDoneStateChanged(item.Done);
    }

    /**
     * The position is the one stored at the row's last Bind.
     */
    public void itemDeleted(Item item,int position) {

        ((itemlist)fragment.getActivity()).itemDeleted(item,position);





    }

    public void itemUpdate(Item item){

        ((itemlist)fragment.getActivity()).CreateItemDialogUpdate(item);

    }

    /**
     * One row; item and position are rewritten by each Bind as RecyclerView reuses the holder.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public CheckBox chkDone;

        public TextView txtDescription;
        Item item;
        int position;

        public ImageButton btnUpdate;

        itemDragListAdapter parent;

        public ViewHolder(final View itemView, itemDragListAdapter parent) {
            // Non-static so it can pass the adapter's mGrabHandleId as the drag handle.
            super(itemView, mGrabHandleId, true);
            chkDone = itemView.findViewById(R.id.chkDone);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            this.parent = parent;
            this.btnUpdate = itemView.findViewById(R.id.btnUpdate);
            position = 0;

        }

        public void Bind(Item item, int position) {
            this.item = item;
            this.position = position;
            itemView.setTag(this.item.Id);

            // Appends " x N" only when Qty is above zero: Qty 3 gives "Milk x 3", and Qty 0 gives
            // "Milk".
            txtDescription.setText(this.item.Description + (item.Qty > 0 ? String.format(" x %d", item.Qty) : ""));
            // The last Bind's listener must not take this for a change the user made.
            chkDone.setOnCheckedChangeListener(null);
            chkDone.setChecked(this.item.Done);
            // Items in progress can be edited, done items can be deleted
            if(fragment instanceof InProgressListFragment){
                btnUpdate.setImageResource(R.drawable.round_create_24);

            }else {
                btnUpdate.setImageResource(R.drawable.round_delete_24);

            }




            // setPaintFlags replaces all flags, so LINEAR_TEXT_FLAG also removes an earlier
            // strike-through on a reused row.
            if (this.item.Done) {
                txtDescription.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                txtDescription.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            }

            // Attached after setChecked, so only later user ticks reach it; it stores the new
            // state in the item before notifying.
            chkDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ViewHolder.this.item.Done = isChecked;
                    itemDoneStateChanged();
                }
            });

            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same type test as the icon choice: edit for in-progress rows, and
                    // delete with the bound position otherwise.
                    if(fragment instanceof InProgressListFragment){
                        parent.itemUpdate(item);

                    }else {
                        parent.itemDeleted(item,ViewHolder.this.position);

                    }


                }
            });



        }

        /**
         * Notifies the activity first, then restyles the text to match the item's new Done state.
         */
        void itemDoneStateChanged() {
            parent.itemDoneStateChanged(this.item);

            if (this.item.Done) {
                txtDescription.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                txtDescription.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            }
        }



    }

}
