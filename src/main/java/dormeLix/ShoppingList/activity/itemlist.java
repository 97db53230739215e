package dormeLix.ShoppingList.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;
import java.util.UUID;

import dormeLix.ShoppingList.R;
import dormeLix.ShoppingList.core.Item;
import dormeLix.ShoppingList.core.ItemController;
import dormeLix.ShoppingList.core.ItemFirebaseDatabase;
import dormeLix.ShoppingList.core.ItemList;
import dormeLix.ShoppingList.core.OnGetDataListener;
import dormeLix.ShoppingList.core.ReviewController;
import dormeLix.ShoppingList.fragment.DoneListFragment;
import dormeLix.ShoppingList.fragment.InProgressListFragment;
import dormeLix.ShoppingList.pageAdapter.PagerAdapter;

/**
 * Main screen: the shown list's items in two tabs, "to buy" and "done", with the item and list
 * actions in the action bar. When a user is signed in, every change also goes to Firestore.
 */
public class itemlist extends AppCompatActivity implements InProgressListFragment.OnFragmentInteractionListener, DoneListFragment.OnFragmentInteractionListener {

    /**
     * Id and Guid of the shown list; the fragments copy them when their own listId is -1.
     */
    public int listId;
    public String guid;
    public TextView lblEmptyList;

    /**
     * The signed-in user's uid, "" when nobody is signed in.
     */
    String accountGuid;
    PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemlist);
        lblEmptyList = findViewById(R.id.lblEmptyList);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        accountGuid = user != null ? user.getUid() : "";

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_to_buy));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_done));
        ViewPager viewPager = findViewById(R.id.pager);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), accountGuid);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        showList(ItemController.Instance(this).GetFirstList());

        if (getIntent().getBooleanExtra("login_failed", false)) {
            Snackbar.make(findViewById(R.id.relativeLayout1), R.string.alert_login_error, Snackbar.LENGTH_SHORT).show();
        }

        if (!accountGuid.isEmpty()) {
            ItemFirebaseDatabase.Instance().RetrieveData(accountGuid, this, new OnGetDataListener() {
                @Override
                public void onFinish() {
                    showList(ItemController.Instance(itemlist.this).GetList(listId));
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The rate prompt counts the launches of this, the app's main screen.
        ReviewController.onStart(this);
        ReviewController.showRateDialogIfNeeded(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_itemlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_add_item) {
            Item item = new Item();
            item.Guid = UUID.randomUUID().toString();
            CreateItemDialogUpdate(item);
        } else if (id == R.id.action_share) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, pagerAdapter.inProgressListFragment.itemListAdapter.loadListMessage());
            startActivity(Intent.createChooser(send, getString(R.string.share)));
        } else if (id == R.id.action_choose_list) {
            chooseList();
        } else if (id == R.id.action_add_list) {
            CreateListDialog(new ItemList(0, "", UUID.randomUUID().toString(), null));
        } else if (id == R.id.action_rename_list) {
            CreateListDialog(ItemController.Instance(this).GetList(listId));
        } else if (id == R.id.action_delete_list) {
            deleteList();
        } else if (id == R.id.action_sign_in) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("ignoreSkip", true);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Shows the list's name as the title and its items in both tabs.
     */
    void showList(ItemList list) {
        listId = list.Id;
        guid = list.Guid;
        setTitle(list.Description);
        reloadTabs();
    }

    /**
     * Each fragment copies listId and guid again on its next resume, which rebuilds its rows.
     */
    void reloadTabs() {
        InProgressListFragment toBuy = pagerAdapter.inProgressListFragment;
        if (toBuy != null) {
            toBuy.listId = -1;
            if (toBuy.isResumed()) {
                toBuy.onResume();
            }
        }
        DoneListFragment done = pagerAdapter.doneListFragment;
        if (done != null) {
            done.listId = -1;
            if (done.isResumed()) {
                done.onResume();
            }
        }
    }

    /**
     * The fragments' test before a remote save: a signed-in user and a list with a Guid.
     */
    boolean isSynced() {
        return !"".equals(accountGuid) && guid != null && !guid.isEmpty();
    }

    /**
     * A new item (Id 0) goes to the end of the list; the id of the inserted row is kept.
     */
    void saveItem(Item item) {
        ItemController controller = ItemController.Instance(this);
        if (item.Id == 0) {
            item.Position = controller.GetMaxItemPosition(listId) + 1;
            item.Id = controller.SaveItem(listId, item);
        } else {
            controller.SaveItem(listId, item);
        }
        if (isSynced()) {
            ItemFirebaseDatabase.Instance().SaveItem(item, guid);
        }
    }

    /**
     * Asks for the description and quantity of a new item (Id 0) or of an existing one, then
     * saves it.
     */
    public void CreateItemDialogUpdate(final Item item) {
        View view = getLayoutInflater().inflate(R.layout.dialog_item, null);
        final EditText description = view.findViewById(R.id.txtItemDescription);
        final EditText qty = view.findViewById(R.id.txtItemQty);
        if (item.Id != 0) {
            description.setText(item.Description);
            qty.setText(String.valueOf(item.Qty));
        }
        new AlertDialog.Builder(this)
                .setTitle(item.Id != 0 ? R.string.edit_item : R.string.add_item)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        item.Description = description.getText().toString();
                        item.Qty = qty.length() > 0 ? Integer.parseInt(qty.getText().toString()) : 0;
                        saveItem(item);
                        reloadTabs();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void itemChanged(Item item) {
        saveItem(item);
    }

    /**
     * A ticked item leaves "to buy" for "done", and back when unticked.
     */
    public void itemDoneStateChanged(boolean done) {
        reloadTabs();
    }

    public void itemDeleted(Item item, int position) {
        ItemController.Instance(this).DeleteItem(item.Id);
        if (isSynced()) {
            ItemFirebaseDatabase.Instance().DeleteItem(guid, item.Guid);
        }
        reloadTabs();
    }

    void chooseList() {
        final List<ItemList> lists = ItemController.Instance(this).GetLists();
        String[] names = new String[lists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = lists.get(i).Description;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_list)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showList(lists.get(which));
                    }
                })
                .show();
    }

    /**
     * Names a new list (Id 0) or renames an existing one, then shows it.
     */
    void CreateListDialog(final ItemList list) {
        final EditText name = new EditText(this);
        name.setText(list.Description);
        new AlertDialog.Builder(this)
                .setTitle(list.Id != 0 ? R.string.rename_list : R.string.add_list)
                .setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        list.Description = name.getText().toString();
                        list.Id = ItemController.Instance(itemlist.this).SaveList(list);
                        showList(list);
                        if (isSynced()) {
                            ItemFirebaseDatabase.Instance().SaveItemList(list, accountGuid);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Deletes the shown list with its items and shows another one; the last list stays, as the
     * screen always shows one.
     */
    void deleteList() {
        ItemController controller = ItemController.Instance(this);
        if (controller.GetLists().size() < 2) {
            return;
        }
        controller.DeleteAllItems(listId);
        controller.DeleteList(listId);
        if (isSynced()) {
            ItemFirebaseDatabase.Instance().DeleteItemList(guid);
        }
        showList(controller.GetFirstList());
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onFragmentItemsLoaded() {
    }
}
