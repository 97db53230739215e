/*
 * Drives the list screen under Robolectric through its menu, dialogs and row buttons. It then
 * checks both what the two tabs' RecyclerViews show and what ItemController has stored. The
 * helpers read row texts, click a view in a row, open a menu action, and fill in and confirm the
 * item and list dialogs. Each helper idles the main looper so that fragment reloads land before
 * the asserts. Every test starts from openList.
 */
package dormeLix.ShoppingList.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import dormeLix.ShoppingList.AppCase;
import dormeLix.ShoppingList.R;
import dormeLix.ShoppingList.core.Item;
import dormeLix.ShoppingList.core.ItemController;
import dormeLix.ShoppingList.fragment.DoneListFragment;
import dormeLix.ShoppingList.fragment.InProgressListFragment;
import dormeLix.ShoppingList.listAdapter.itemListAdapter;

public class ItemlistTest extends AppCase {

    public static RecyclerView toBuy(itemlist screen) {
        return screen.pagerAdapter.inProgressListFragment.itemListView.getRecyclerView();
    }

    public static RecyclerView done(itemlist screen) {
        return screen.pagerAdapter.doneListFragment.itemListView.getRecyclerView();
    }

    /**
     * Reads only the rows currently laid out as children, in screen order. A quantity of 0 shows
     * without the " x" suffix.
     */
    public static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtDescription)).getText().toString());
        }
        return texts;
    }

    public static void click(RecyclerView list, int row, int viewId) {
        list.getChildAt(row).findViewById(viewId).performClick();
        idle();
    }

    /**
     * For an action that opens no dialog, such as delete list, this returns whatever dialog was
     * shown last; those callers ignore it.
     */
    public static AlertDialog menu(itemlist screen, int itemId) {
        shadowOf(screen).clickMenuItem(itemId);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void addItem(itemlist screen, String description, String qty) {
        AlertDialog dialog = menu(screen, R.id.action_add_item);
        ((EditText) dialog.findViewById(R.id.txtItemDescription)).setText(description);
        ((EditText) dialog.findViewById(R.id.txtItemQty)).setText(qty);
        ok(dialog);
    }

    public static void nameList(itemlist screen, int action, String name) {
        AlertDialog dialog = menu(screen, action);
        // The list dialog's view is a bare EditText, so the shadow's getView returns the field
        // itself.
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText(name);
        ok(dialog);
    }

    /**
     * Reads storage for the shown list through screen.listId. The tests index the result in list
     * order.
     */
    static List<Item> stored(itemlist screen) {
        return ItemController.Instance(screen).GetItems(screen.listId);
    }

    @Test
    public void freshInstallShowsTheFirstListInTwoEmptyTabs() {
        itemlist screen = openList();
        assertEquals("My list", screen.getTitle().toString());
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("To buy", tabs.getTabAt(0).getText().toString());
        assertEquals("Done", tabs.getTabAt(1).getText().toString());
        // The done page is not on screen, so its label is checked by its visibility flag rather
        // than by isShown.
        assertTrue(screen.pagerAdapter.inProgressListFragment.lblEmptyList.isShown());
        assertEquals(View.VISIBLE, screen.pagerAdapter.doneListFragment.lblEmptyList.getVisibility());
        // The holiday image depends on the current month, so the expected value is computed from
        // the clock.
        int december = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? View.VISIBLE : View.INVISIBLE;
        assertEquals(december, screen.findViewById(R.id.imgNoel3).getVisibility());
    }

    @Test
    public void addedItemsGoToTheEndOfTheFirstTab() {
        itemlist screen = openList();
        addItem(screen, "Milk", "2");
        // An empty quantity takes the parse-skipping branch and is stored as 0.
        addItem(screen, "Bread", "");
        assertEquals(Arrays.asList("Milk x 2", "Bread"), rows(toBuy(screen)));
        assertEquals(View.INVISIBLE, screen.pagerAdapter.inProgressListFragment.lblEmptyList.getVisibility());
        List<Item> items = stored(screen);
        // Each new item gets max position plus one: 0+1 = 1 on the empty list, then 1+1 = 2.
        assertEquals(1, items.get(0).Position);
        assertEquals(2, items.get(1).Position);
        assertEquals(0, items.get(1).Qty);
        // 36 is the length of a random UUID in its standard text form.
        assertEquals(36, items.get(0).Guid.length());
        assertFalse(items.get(0).Guid.equals(items.get(1).Guid));
    }

    @Test
    public void penButtonEditsTheItem() {
        itemlist screen = openList();
        addItem(screen, "Milk", "2");
        click(toBuy(screen), 0, R.id.btnUpdate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText description = dialog.findViewById(R.id.txtItemDescription);
        assertEquals("Milk", description.getText().toString());
        assertEquals("2", ((EditText) dialog.findViewById(R.id.txtItemQty)).getText().toString());
        description.setText("Oat milk");
        ok(dialog);
        assertEquals(Arrays.asList("Oat milk x 2"), rows(toBuy(screen)));
        // The edited item already has an Id, so saving updates that row instead of inserting a
        // second one.
        assertEquals(1, stored(screen).size());
        assertEquals("Oat milk", stored(screen).get(0).Description);
    }

    @Test
    public void tickedItemMovesToDoneAndStaysThereAfterARestart() {
        itemlist screen = openList();
        addItem(screen, "Milk", "2");
        addItem(screen, "Eggs", "12");
        click(toBuy(screen), 0, R.id.chkDone);
        assertEquals(Arrays.asList("Eggs x 12"), rows(toBuy(screen)));
        assertEquals(Arrays.asList("Milk x 2"), rows(done(screen)));

        // This builds a new screen from storage, so Milk still being in done proves the tick was
        // saved.
        screen = openList();
        assertEquals(Arrays.asList("Milk x 2"), rows(done(screen)));
        click(done(screen), 0, R.id.chkDone);
        // Milk comes back ahead of Eggs because rows follow stored positions 1 and 2, not tick
        // order.
        assertEquals(Arrays.asList("Milk x 2", "Eggs x 12"), rows(toBuy(screen)));
        assertTrue(screen.pagerAdapter.doneListFragment.lblEmptyList.getVisibility() == View.VISIBLE);
    }

    @Test
    public void binButtonDeletesADoneItem() {
        itemlist screen = openList();
        addItem(screen, "Milk", "2");
        addItem(screen, "Eggs", "");
        click(toBuy(screen), 0, R.id.chkDone);
        // In the done tab this button deletes the item rather than editing it.
        click(done(screen), 0, R.id.btnUpdate);
        assertEquals(0, done(screen).getChildCount());
        assertEquals(1, stored(screen).size());
        assertEquals("Eggs", stored(screen).get(0).Description);
    }

    /**
     * Calls DragListView's private listener by reflection to end a drag without touch events. The
     * field name depends on the library's internals.
     */
    static void drop(DragListView view, int from, int to) throws Exception {
        Field listener = DragListView.class.getDeclaredField("mDragListListener");
        listener.setAccessible(true);
        ((DragListView.DragListListener) listener.get(view)).onItemDragEnded(from, to);
    }

    @Test
    public void dragEndSavesTheNewOrderAndADropInPlaceSavesNothing() throws Exception {
        itemlist screen = openList();
        addItem(screen, "Milk", "");
        addItem(screen, "Eggs", "");
        addItem(screen, "Tea", "");
        InProgressListFragment tab = screen.pagerAdapter.inProgressListFragment;
        // Moves Tea first in the adapter only; a drop with from equal to to must not save that
        // order.
        tab.itemListAdapter.changeItemPosition(2, 0);
        drop(tab.itemListView, 1, 1);
        assertEquals("Milk", stored(screen).get(0).Description);

        // This drop saves the adapter's order and renumbers positions from 0. Items added by the
        // menu start at 1.
        drop(tab.itemListView, 2, 0);
        List<Item> items = stored(screen);
        assertEquals(Arrays.asList("Tea", "Milk", "Eggs"),
                Arrays.asList(items.get(0).Description, items.get(1).Description, items.get(2).Description));
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(items.get(0).Position, items.get(1).Position, items.get(2).Position));

        // Row 0 is Tea and then Milk, so the two ticks send both to done.
        click(toBuy(screen), 0, R.id.chkDone);
        click(toBuy(screen), 0, R.id.chkDone);
        DoneListFragment doneTab = screen.pagerAdapter.doneListFragment;
        // Reordering inside the done tab must also reach storage, putting Milk first.
        doneTab.itemListAdapter.changeItemPosition(1, 0);
        drop(doneTab.itemListView, 1, 0);
        assertEquals("Milk", stored(screen).get(0).Description);
    }

    @Test
    public void listsCanBeAddedRenamedChosenAndDeletedWithTheirItems() {
        itemlist screen = openList();
        int first = screen.listId;
        addItem(screen, "Milk", "");
        // A new list is saved, shown and starts empty.
        nameList(screen, R.id.action_add_list, "Party");
        assertEquals("Party", screen.getTitle().toString());
        assertEquals(0, toBuy(screen).getChildCount());
        addItem(screen, "Cake", "1");
        int party = screen.listId;

        nameList(screen, R.id.action_rename_list, "Birthday");
        // Renaming keeps the same id, so there are still two lists.
        assertEquals("Birthday", ItemController.Instance(screen).GetList(party).Description);
        assertEquals(2, ItemController.Instance(screen).GetLists().size());

        AlertDialog choose = menu(screen, R.id.action_choose_list);
        // Choice indexes follow GetLists order; index 0 is the first list.
        shadowOf(choose).clickOnItem(0);
        idle();
        assertEquals("My list", screen.getTitle().toString());
        assertEquals(Arrays.asList("Milk"), rows(toBuy(screen)));

        shadowOf(menu(screen, R.id.action_choose_list)).clickOnItem(1);
        idle();
        // With two lists, delete removes the shown list and its items, then shows the first list.
        menu(screen, R.id.action_delete_list);
        assertNull(ItemController.Instance(screen).GetList(party));
        assertEquals(0, ItemController.Instance(screen).GetItems(party).size());
        assertEquals(first, screen.listId);
        assertEquals(Arrays.asList("Milk"), rows(toBuy(screen)));

        // With one list left, delete does nothing.
        menu(screen, R.id.action_delete_list);
        assertEquals(first, ItemController.Instance(screen).GetFirstList().Id);
    }

    @Test
    public void shareSendsTheToBuyItemsAsText() {
        itemlist screen = openList();
        addItem(screen, "Milk", "2");
        addItem(screen, "Bread", "0");
        addItem(screen, "Jam", "");
        // Ticking Jam keeps it out of the shared text, which lists only to-buy items.
        click(toBuy(screen), 2, R.id.chkDone);
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // createChooser wraps the ACTION_SEND intent, which is read back from EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Shopping List \"My list\" : \n - Milk x 2\n - Bread", send.getStringExtra(Intent.EXTRA_TEXT));

        // The done tab's adapter yields only the header here.
        assertEquals("Shopping List \"My list\" : ", screen.pagerAdapter.doneListFragment.itemListAdapter.loadListMessage());
        // With a list id that names no list, the message is empty.
        screen.listId = 999;
        assertEquals("", screen.pagerAdapter.inProgressListFragment.itemListAdapter.loadListMessage());
    }

    @Test
    public void rateDialogShowsAtTheTwelfthLaunchUntilRefused() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch counter is preset to 10. Opening the list makes it 11 (no dialog), then 12
        // (dialog).
        app.getSharedPreferences("RateThisApp", 0).edit().putInt("rta_launch_times", 10).commit();
        openList();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        openList();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Clears the recorded dialog, so a later null means no new dialog appeared after the
        // refusal.
        ShadowAlertDialog.reset();
        openList();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signInAgainOpensTheLoginScreenEvenAfterSkip() {
        itemlist screen = openList();
        shadowOf(screen).clickMenuItem(R.id.action_sign_in);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // openList stored the skip choice; this extra makes the login screen show its buttons
        // anyway.
        assertTrue(intent.getBooleanExtra("ignoreSkip", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(login.findViewById(R.id.btn_google_sign_in).isShown());
    }

    @Test
    public void itemListAdapterShowsTicksAndDeletesRowsOfTheScreen() {
        itemlist screen = openList();
        addItem(screen, "Milk", "2");
        addItem(screen, "Tea", "");
        // The adapter is used as a plain ListView adapter, outside the fragments.
        itemListAdapter adapter = new itemListAdapter(screen, stored(screen));
        ListView parent = new ListView(screen);
        View row = adapter.getView(0, null, parent);
        assertEquals("Milk x 2", ((TextView) row.findViewById(R.id.txtDescription)).getText().toString());

        // A click on the row layout ticks the item and saves it; unchecking the box clears it
        // again.
        row.findViewById(R.id.layoutListItem).performClick();
        assertTrue(stored(screen).get(0).Done);
        ((android.widget.CheckBox) row.findViewById(R.id.chkDone)).setChecked(false);
        assertFalse(stored(screen).get(0).Done);
        assertEquals("Shopping List \"My list\" : \n - Milk x 2\n - Tea", adapter.loadListMessage());

        // The update button on row 1 deletes Tea here, leaving one stored item.
        adapter.getView(1, null, parent).findViewById(R.id.btnUpdate).performClick();
        assertEquals(1, stored(screen).size());
        // An empty item list shows the screen's lblEmptyList; a non-empty one hides it.
        adapter.items = new ArrayList<>();
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, screen.lblEmptyList.getVisibility());
        adapter.items = stored(screen);
        adapter.notifyDataSetChanged();
        assertEquals(View.INVISIBLE, screen.lblEmptyList.getVisibility());
    }
}
