/*
 * Exercises cloud sync of shopping lists between the local store and Firestore for a signed-in
 * account. Each test starts signed in through signIn(), seeds Firestore or the local store, then
 * opens the list screen to start a sync. It then reads the collections back with documents() and
 * items() to check what reached the cloud and what came down locally. A list belongs to an account
 * when that account's uid is in the list's "users" array, and the list's items sit in the
 * subcollection lists/{guid}/items. The last test turns the network off to check that an offline
 * start warns and writes nothing.
 */
package dormeLix.ShoppingList.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import dormeLix.ShoppingList.AppCase;
import dormeLix.ShoppingList.R;
import dormeLix.ShoppingList.activity.ItemlistTest;
import dormeLix.ShoppingList.activity.itemlist;

public class CloudSyncTest extends AppCase {

    /**
     * Uid the tests expect for alice's Google sign-in; list documents name their members by such
     * uids in "users".
     */
    static final String ACCOUNT = "google.com:alice";

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("alice", null));
        // Sign-in completes through a task run on the main looper, so it must be run here, or each
        // test body would start with no current user.
        idle();
    }

    /**
     * The documents of a collection, by id.
     */
    static Map<String, QueryDocumentSnapshot> documents(Query collection) {
        Map<String, QueryDocumentSnapshot> found = new HashMap<>();
        // get() is asynchronous; idle() lets it finish so getResult() below returns the snapshot
        // instead of throwing on an unfinished task.
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> task = collection.get();
        idle();
        for (QueryDocumentSnapshot document : task.getResult()) {
            // Keyed by document id, so a lookup of an id that is absent yields null, which the
            // tests read as "not in the cloud".
            found.put(document.getId(), document);
        }
        return found;
    }

    /**
     * Item documents live under lists/{listGuid}/items, one per item, with the item's guid as the
     * document id.
     */
    static CollectionReference items(String listGuid) {
        return FirebaseFirestore.getInstance().collection("lists").document(listGuid).collection("items");
    }

    @Test
    public void signedInStartPushesLocalDataAndPullsTheAccountsLists() {
        Context app = RuntimeEnvironment.getApplication();
        // The fresh local store holds one list, "My list"; Milk is added with qty 2, position 1
        // and guid item-milk, so it can be found by that id in the cloud.
        ItemList local = ItemController.Instance(app).GetFirstList();
        ItemController.Instance(app).SaveItem(local.Id, new Item(0, "Milk", 2, 1, "item-milk"));

        // Seeds two cloud lists before the screen opens: one that ACCOUNT belongs to and one that
        // only bob belongs to, plus a done cake item with qty 3 in the first.
        Map<String, Object> party = new HashMap<>();
        party.put("description", "party");
        party.put("users", Arrays.asList(ACCOUNT));
        FirebaseFirestore.getInstance().collection("lists").document("list-party").set(party, SetOptions.merge());
        Map<String, Object> other = new HashMap<>(party);
        other.put("users", Arrays.asList("google.com:bob"));
        FirebaseFirestore.getInstance().collection("lists").document("list-bob").set(other, SetOptions.merge());
        Map<String, Object> cake = new HashMap<>();
        cake.put("description", "cake");
        cake.put("qty", 3);
        cake.put("position", 1);
        cake.put("done", true);
        items("list-party").document("item-cake").set(cake, SetOptions.merge());

        // Opening the list screen while signed in is what runs the sync checked below.
        itemlist screen = openList();

        // Push check: the local list's guid is now a document in lists, and its item keeps its
        // description, its qty and its not-done state.
        QueryDocumentSnapshot list = documents(FirebaseFirestore.getInstance().collection("lists")).get(local.Guid);
        assertEquals("My list", list.getString("description"));
        QueryDocumentSnapshot milk = documents(items(local.Guid)).get("item-milk");
        assertEquals("Milk", milk.getString("description"));
        assertEquals(2L, (long) milk.getLong("qty"));
        assertFalse(milk.getBoolean("done"));

        // Pull check: only list-party comes down, so the local store ends with 2 lists ("My list"
        // plus Party) and bob's list stays out; the cloud's lowercase "party" and "cake" are
        // expected back capitalised.
        ItemList pulled = ItemController.Instance(app).GetList("list-party");
        assertEquals("Party", pulled.Description);
        assertEquals(2, ItemController.Instance(app).GetLists().size());
        Item pulledCake = ItemController.Instance(app).GetItems(pulled.Id).get(0);
        assertEquals("Cake", pulledCake.Description);
        assertTrue(pulledCake.Done);

        // Picking entry 1 in the choose-list dialog switches to the pulled list, whose done item
        // shows as "Cake x 3", its description and qty.
        android.app.AlertDialog choose = ItemlistTest.menu(screen, R.id.action_choose_list);
        shadowOf(choose).clickOnItem(1);
        idle();
        assertEquals(Arrays.asList("Cake x 3"), ItemlistTest.rows(ItemlistTest.done(screen)));
    }

    @Test
    public void syncKeepsTheOtherMembersOfASharedList() {
        // A list shared by bob and ACCOUNT must keep both members through every sync.
        Map<String, Object> party = new HashMap<>();
        party.put("description", "party");
        party.put("users", Arrays.asList("google.com:bob", ACCOUNT));
        FirebaseFirestore.getInstance().collection("lists").document("list-party").set(party, SetOptions.merge());

        // Two opens give two syncs, so a sync that rewrote "users" with only the signed-in uid
        // would show up on the second pass.
        openList();
        openList();

        for (String member : Arrays.asList("google.com:bob", ACCOUNT)) {
            assertNotNull(documents(FirebaseFirestore.getInstance().collection("lists").whereArrayContains("users", member)).get("list-party"));
        }
    }

    @Test
    public void syncWithNoListsFinishesOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // With no local lists the sync must still report completion exactly once; the counter
        // checks that the call is neither skipped nor repeated.
        ItemController.Instance(app).DeleteList(ItemController.Instance(app).GetFirstList().Id);
        // A one-element array, so the anonymous listener can change the count while the variable
        // itself stays final.
        final int[] finished = {0};
        ItemFirebaseDatabase.Instance().RetrieveData(ACCOUNT, app, new OnGetDataListener() {
            @Override
            public void onFinish() {
                finished[0]++;
            }
        });
        idle();
        assertEquals(1, finished[0]);
    }

    @Test
    public void signedInChangesGoToTheCloud() {
        itemlist screen = openList();
        ItemlistTest.addItem(screen, "Tea", "1");
        // The new item is the list's first, and its guid is its document id in the cloud.
        String itemGuid = ItemController.Instance(screen).GetItems(screen.listId).get(0).Guid;
        assertEquals("Tea", documents(items(screen.guid)).get(itemGuid).getString("description"));

        // Ticking done sets the cloud document's done flag; btnUpdate on the done list then leaves
        // the items subcollection empty.
        ItemlistTest.click(ItemlistTest.toBuy(screen), 0, R.id.chkDone);
        assertTrue(documents(items(screen.guid)).get(itemGuid).getBoolean("done"));
        ItemlistTest.click(ItemlistTest.done(screen), 0, R.id.btnUpdate);
        assertTrue(documents(items(screen.guid)).isEmpty());

        // Keep the first list's guid, because adding a list switches screen.guid to the new one.
        String first = screen.guid;
        ItemlistTest.nameList(screen, R.id.action_add_list, "Party");
        assertNotNull(documents(FirebaseFirestore.getInstance().collection("lists").whereArrayContains("users", ACCOUNT)).get(screen.guid));
        // Deleting the current, newly added list must remove its cloud document as well, leaving
        // only the first list.
        ItemlistTest.menu(screen, R.id.action_delete_list);
        idle();
        assertEquals(1, documents(FirebaseFirestore.getInstance().collection("lists")).size());
        assertNotNull(documents(FirebaseFirestore.getInstance().collection("lists")).get(first));
    }

    @Test
    public void offlineStartWarnsAndLoadsTheLocalList() {
        // Reports no active default network, so the app starts as if offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        itemlist screen = openList();
        // The connection-failed snackbar shows, the local list still loads as the title, and
        // nothing is written to Firestore.
        assertEquals(screen.getString(R.string.alert_firebase_connection_failed), snackbar(screen));
        assertEquals("My list", screen.getTitle().toString());
        assertTrue(documents(FirebaseFirestore.getInstance().collection("lists")).isEmpty());
    }
}
