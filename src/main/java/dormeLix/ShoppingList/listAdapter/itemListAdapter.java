/*
 * Feeds the items of an itemlist activity to a plain ListView, reading the activity's lblEmptyList
 * and listId directly. getView reuses recycled row views, each carrying one ItemListViewHolder in
 * its tag, and Bind refreshes that holder for the current item. A tap on the row or its checkbox
 * flips the item's Done flag and forwards the item to the activity, while the row button deletes
 * it. notifyDataSetChanged also shows or hides the empty-list label, and loadListMessage builds a
 * text of the open items.
 */
package dormeLix.ShoppingList.listAdapter;

import android.app.Service;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import dormeLix.ShoppingList.R;
import dormeLix.ShoppingList.activity.itemlist;
import dormeLix.ShoppingList.core.Item;
import dormeLix.ShoppingList.core.ItemController;
import dormeLix.ShoppingList.core.ItemList;

public class itemListAdapter extends BaseAdapter {
    /**
     * The host activity, whose lblEmptyList, listId, itemChanged and itemDeleted are used
     * directly.
     */
    private itemlist context;
    private LayoutInflater layoutInflater = null;
    /**
     * Holds the caller's list reference as given; getView reads it on each call, so changes show
     * after notifyDataSetChanged.
     */
    public List<Item> items;

   public itemListAdapter(itemlist context,List<Item> items){
       this.context = context;
       this.items = items;

        layoutInflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
   }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position, so it changes when items move or are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        // A holder is built only for a new view and kept in its tag; recycled views reuse it.
        if (convertView == null) {

            convertView = context.getLayoutInflater().inflate(R.layout.list_item, parent, false);
            convertView.setTag(new ItemListViewHolder(convertView,this));
        }

        Item item = items.get(position);
        ItemListViewHolder holder = (ItemListViewHolder) convertView.getTag();

        // Rewrites the holder's item, position, text, checkbox and strike-through for this row.
        holder.Bind(item,position);

        return convertView;
    }

    /**
     * Updates the label after the super call; only VISIBLE and INVISIBLE are swapped, so a GONE
     * label stays GONE.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(items == null || items.size() == 0) {
            if(context.lblEmptyList.getVisibility() == View.INVISIBLE) {
                context.lblEmptyList.setVisibility(View.VISIBLE);
            }
        } else {
            if(context.lblEmptyList.getVisibility() == View.VISIBLE) {
                context.lblEmptyList.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns "" only when the activity's list is not found, and items must be non-null. Open
     * items Milk (Qty 2) and Bread (Qty 0) give the lines " - Milk x 2" and " - Bread" after the
     * app name and the quoted description.
     */
    public String loadListMessage() {
        ItemController controller = ItemController.Instance(context);

        ItemList defaultList = controller.GetList(context.listId);
        if(defaultList == null) {
            return "";
        }

        String msg = context.getString(R.string.app_name) + " " + "\"" + defaultList.Description + "\"" + " : ";

        for(Item li: items ) {
            if(!li.Done) {
                msg += "\n - " + li.Description + (li.Qty > 0 ? String.format(" x %d", li.Qty) : "");
            }
        }

        return msg;
    }

    /**
     * Only itemChanged is called here, whereas the drag adapter also reports the Done value.
     */
    public void itemDoneStateChanged(Item item) {
       context.itemChanged(item);
    }

    public void itemDeleted(Item item,int position) {
        context.itemDeleted(item,position);
    }

    /**
     * Listeners are set once in the constructor and read item and position at event time, so they
     * follow the last Bind.
     */
    class ItemListViewHolder {
        CheckBox chkDone;
        TextView txtDescription;
        Item item;
        int position;
        ImageButton btnUpdate;
        itemListAdapter parent;
        public ItemListViewHolder(View itemView,itemListAdapter parent) {
                chkDone = itemView.findViewById(R.id.chkDone);
                txtDescription = itemView.findViewById(R.id.txtDescription);
                btnUpdate = itemView.findViewById(R.id.btnUpdate);
                this.parent = parent;

                RelativeLayout layoutListItem = itemView.findViewById(R.id.layoutListItem);

                // Tapping the row toggles the done state
                layoutListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Before the first Bind the item is null, and a tap is ignored.
                        if(item != null) {
                            if(item.Done) {
                                item.Done = false;
                            } else {
                                item.Done = true;
                            }
                            // The checkbox listener below sees the state already set and leaves
                            // the notice to the next line.
                            chkDone.setChecked(item.Done);
                            // Notifies the activity and restyles the text once, after the checkbox
                            // is updated.
                            itemDoneStateChanged();

                        }
                    }
                });

                chkDone.setOnCheckedChangeListener(null);
                chkDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Bind and the row tap set the item first: only the user's tick is a change.
                        if(item.Done == isChecked) {
                            return;
                        }
                        if(isChecked) {
                            item.Done = true;

                            itemDoneStateChanged();
                        } else {
                            item.Done = false;
                            itemDoneStateChanged();
                        }
                    }
                });

            btnUpdate.setOnClickListener(null);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes using the position stored by the last Bind.
                    parent.itemDeleted(item,position);
                }
            });

            }

            void Bind(Item item,int position) {
                this.item = item;
                this.position = position;

                txtDescription.setText(this.item.Description + (item.Qty > 0 ? String.format(" x %d", item.Qty) : ""));
                // The listener above ignores this, since the checkbox follows the item.
                chkDone.setChecked(this.item.Done);

                // Every paint flag is replaced here, so a strike-through left on a recycled row is
                // cleared for open items.
                if(this.item.Done) {
                    txtDescription.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    txtDescription.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
                }

            }



            /**
             * Shared by the row tap and the checkbox: it notifies the activity, then restyles the
             * text.
             */
            void itemDoneStateChanged() {
               parent.itemDoneStateChanged(this.item);

                if(this.item.Done) {
                    txtDescription.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    txtDescription.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
                }
            }
        }

}
