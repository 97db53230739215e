/*
 * Keeps a Firestore copy of the device's shopping lists in step with the local database.
 * RetrieveData checks connectivity, then StoreData pushes each local list and item to Firestore.
 * Only when its batch commit completes does syncLocalLists pull every remote list shared with the
 * account, with its items, back into the local database, and tell the caller through
 * OnGetDataListener.onFinish. The account id that RetrieveData stores is read by both steps, so
 * RetrieveData must run first. The other methods write or delete single documents under
 * lists/{listGuid} and its items subcollection, using merge writes so that fields they don't send
 * stay as they are.
 */
package dormeLix.ShoppingList.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dormeLix.ShoppingList.R;

/**
 * Meant to be reached through Instance, so accountId set by one call is still there for later
 * calls on the same object.
 */
public class ItemFirebaseDatabase {

    public static final String TAG = "ItemFirebaseDatabase";

    /**
     * Firestore handle shared by every read and write here.
     */
    FirebaseFirestore mDatabase = FirebaseFirestore.getInstance();
    /**
     * Set only by RetrieveData and read by StoreData and syncLocalLists. Until RetrieveData runs
     * it is null.
     */
    String accountId;
    /**
     * Static counter of lists whose item query has completed in the current pull. It is compared
     * with the list count so that onFinish runs once every list is done. It is reset each time the
     * list query returns.
     */
    static int syncListIncrement;
    ListenerRegistration registration;
    ListenerRegistration[] itemsRegistrations;

    protected static ItemFirebaseDatabase me;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static ItemFirebaseDatabase Instance() {
        if(me == null)
            me =new ItemFirebaseDatabase();
        return me;
    }

    public void RetrieveData(String accountId, final Context ctx, final OnGetDataListener listener){
        this.accountId = accountId;

        // Offline, nothing is pushed or pulled, but onFinish is still called so the caller is not
        // left waiting.
        boolean isConnected = this.isNetworkAvailable(ctx);

        if(isConnected)
            StoreData(ctx,listener);
        else {
            String alert = ctx.getResources().getString(R.string.alert_firebase_connection_failed);
            // Casts ctx to Activity to find the relativeLayout1 view, so ctx must be an Activity
            // whose layout has that view.
            Snackbar.make(((Activity)ctx).findViewById(R.id.relativeLayout1), alert, Snackbar.LENGTH_SHORT).show();
            listener.onFinish();
        }
    }

    public void StoreData(final Context ctx, final OnGetDataListener listener) {
        Log.i(TAG, "StoreData init");

        WriteBatch batch = mDatabase.batch();

        // Each list is written with SaveItemList, and its items, looked up by the local list Id,
        // are written with SaveItem under the list's Guid.
        for(ItemList list: ItemController.Instance(ctx).GetLists()) {

            // Sauvegarde de la liste
            SaveItemList(list, accountId);

            for(Item item :  ItemController.Instance(ctx).GetItems(list.Id)) {
                // sauvegarde de l'item
                SaveItem(item, list.Guid);
            }
        }

        Log.i(TAG, "Pr\u00e9paration batch envoi des donn\u00e9es initial");

        // The pull starts only from this completion callback, so local data is sent before remote
        // data is read back.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {

            @Override
            public void onComplete(@NonNull Task<Void> task) {

                Log.i(TAG, "Envoi des donn\u00e9es initial termin\u00e9e." );

                syncLocalLists(ctx, listener);

                Log.i(TAG, "R\u00e9cup\u00e9ration des donn\u00e9es initiale termin\u00e9e.");
            }
        });
    }

    private void syncLocalLists(final Context ctx, final OnGetDataListener listener){
        // The database is opened here and closed by whichever callback ends the pull: zero lists,
        // a failed list query, the last item query, or the catch block.
        final ItemDatabase db = new ItemDatabase(ctx);
        db.open();

        try {
            // Selects only the list documents whose users array contains the current account id.
            mDatabase.collection("lists")
                    .whereArrayContains("users", accountId)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {

                                QuerySnapshot querySnapshot = task.getResult();

                                int syncListCount = querySnapshot.size();
                                // The counter is static and shared. It is reset here so that a new
                                // pull doesn't inherit an old count.
                                syncListIncrement = 0;
                                // With no remote list no item query runs, so the pull ends here.
                                if (syncListCount == 0) {
                                    db.close();
                                    listener.onFinish();
                                }

                                for (QueryDocumentSnapshot listDocument : querySnapshot) {

                                    String listDescription = listDocument.getString("description");

                                    // Upper-cases the first letter, so "milk" becomes "Milk". A
                                    // one-letter description is left unchanged.
                                    if (listDescription.length() > 1) {
                                        listDescription = listDescription.substring(0, 1).toUpperCase() + listDescription.substring(1);
                                    }

                                    String listGuid = listDocument.getId();
                                    // Looks the list up by remote Guid, so a list that already
                                    // exists locally is updated instead of duplicated.
                                    ItemList list = db.getList(listGuid);
                                    if (list == null) {
                                        list = new ItemList();
                                    }
                                    list.Description = listDescription;
                                    list.Guid = listGuid;

                                    // The local id returned by saveList is kept on the list, and a
                                    // final copy is captured so the item callback, which runs
                                    // later, can attach items to it.
                                    list.Id = db.saveList(list);
                                    final int localId = list.Id;

                                    // One asynchronous items query per remote list. The queries
                                    // can finish in any order, which is why completion is counted
                                    // instead of awaited.
                                    listDocument.getReference().collection("items").get().addOnCompleteListener(
                                            new OnCompleteListener<QuerySnapshot>() {
                                                public void onComplete(@NonNull Task<QuerySnapshot> itemsTask) {
                                                    if (itemsTask.isSuccessful()) {
                                                        QuerySnapshot itemsSnapshot = itemsTask.getResult();

                                                        for (QueryDocumentSnapshot itemDocument : itemsSnapshot) {
                                                            String description = itemDocument.getString("description");

                                                            try {
                                                                // Null and empty descriptions skip capitalisation.
                                                                // Only descriptions of two or more characters are
                                                                // changed.
                                                                if (description != null
                                                                        && !description.isEmpty()
                                                                        && description.length() > 1) {
                                                                    description = description.substring(0, 1).toUpperCase() + description.substring(1);
                                                                }
                                                            } catch (Exception e) { }

                                                            // A missing qty field becomes 0, and a missing done
                                                            // field becomes false.
                                                            int qty = itemDocument.getLong("qty") != null ? itemDocument.getLong("qty").intValue() : 0;
                                                            int position = itemDocument.getLong("position").intValue();
                                                            boolean done = itemDocument.getBoolean("done") != null ? itemDocument.getBoolean("done") : false;

                                                            String itemGuid = itemDocument.getId();
                                                            // Items are also matched by their remote Guid, so a
                                                            // repeated pull updates the existing local row.
                                                            Item item = db.getItem(itemGuid);
                                                            if (item == null) {
                                                                item = new Item();
                                                            }

                                                            item.Done = done;
                                                            item.Position = position;
                                                            item.Qty = qty;
                                                            item.Description = description;
                                                            item.Guid = itemGuid;

                                                            item.Id = db.saveItem(localId, item);
                                                        }
                                                    } else {
                                                        Log.e(TAG, "Erreur lors de la r\u00e9cup\u00e9ration des items pour la synchro locale : ", itemsTask.getException());
                                                    }
                                                    // A failed item query counts as completed too. With 3 remote lists, onFinish
                                                    // runs after the third item query to complete, whichever list that is.
                                                    syncListIncrement++;
                                                    Log.i(TAG, "Avancement synchro : " + syncListIncrement + " / " + syncListCount);

                                                    // Once the count of completed item queries reaches
                                                    // the number of remote lists, the database is closed
                                                    // and the caller is notified.
                                                    if (syncListCount == syncListIncrement) {
                                                        db.close();
                                                        listener.onFinish();
                                                    }
                                                }
                                            }
                                    )
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.e(TAG, "Erreur lors de la r\u00e9cup\u00e9ration des items pour la synchro locale : ", e);
                                                }
                                            });
                                }
                            } else {
                                // If the list query itself fails, no item query starts, so the
                                // pull ends here.
                                Log.d(TAG, "Erreur lors de la r\u00e9cup\u00e9ration des listes pour la synchro locale : ", task.getException());
                                db.close();
                                listener.onFinish();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "Erreur lors de la r\u00e9cup\u00e9ration des listes pour la synchro locale : ", e);
                        }
                    });
        }
        catch(Exception e) {
            Log.e(TAG,"Erreur lors de la synchro des listes",e);
            db.close();
            listener.onFinish();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing ConnectivityManager or
     * network array counts as offline.
     */
    public boolean isNetworkAvailable(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }
        NetworkInfo[] networks = manager.getAllNetworkInfo();

        if (networks != null)
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo.State state = networks[i].getState();

                if (state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }

        return false;
    }

    public void DeleteItemList(String listGuid) {
        // Deletes both the items and the list document.
        DeleteItems(listGuid, true);
    }

    /**
     * Firestore does not remove a document's subcollections when the document is deleted, so each
     * item document is deleted first. When deleteList is set, the list document is then deleted as
     * well.
     */
    public void DeleteItems(final String listGuid, final boolean deleteList) {
        final DocumentReference docRef = GetListReference(listGuid);

        if(docRef == null)
        {
            Log.e(TAG, "Guid de liste NULL");
            return;
        }

        docRef.collection("items").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    QuerySnapshot itemsSnapshot = task.getResult();
                    for (QueryDocumentSnapshot itemDocument : itemsSnapshot) {

                        // Each delete is sent on its own without waiting, so the list delete is
                        // sent without waiting for the item deletes to finish.
                        docRef.collection("items").document(itemDocument.getId()).delete();
                    }

                    if(deleteList)
                        docRef.delete();
                } else {
                    Log.w(TAG, "Erreur durant la suppression des items de la liste '" + listGuid + "'", task.getException());
                }
            }
        });
    }

    public void DeleteItem(String listGuid, String itemGuid) {

        final DocumentReference docRef = GetListReference(listGuid);

        if(docRef == null)
        {
            Log.e(TAG, "Guid de liste NULL");
            return;
        }

        docRef.collection("items").document(itemGuid).delete();
    }

    /**
     * Writes the item to the document named by its Guid, so saving the same item again updates it.
     * The merge keeps remote fields that are not in the map.
     */
    public void SaveItem(Item i, String listGuid) {

        DocumentReference docRef = GetListReference(listGuid);

        if(docRef == null)
        {
            Log.e(TAG, "Guid de liste NULL");
            return;
        }

        Map<String, Object> item = new HashMap<>();
        item.put("description", i.Description);
        item.put("qty", i.Qty);
        item.put("position", i.Position);
        item.put("done", i.Done);

        docRef.collection("items").document(i.Guid).set(item, SetOptions.merge());
    }

    /**
     * Adds the list owner, which falls back to userId and is stored back into list.UserId, to the
     * "users" array; the members already there stay.
     */
    public void SaveItemList(ItemList list, String userId) {

        Map<String, Object> listObj = new HashMap<>();
        // Only the description and the owner are sent, and the merge keeps other list fields.
        listObj.put("description", list.Description);

        if(list.UserId == null)
        {
            list.UserId = userId;
        }

        // arrayUnion adds the id only if it is not already in users, so repeated saves don't
        // create duplicates.
        listObj.put("users", FieldValue.arrayUnion(list.UserId));

        DocumentReference docRef = GetListReference(list.Guid);

        if(docRef == null)
        {
            Log.e(TAG, "Guid de liste NULL");
            return;
        }

        docRef.set(listObj, SetOptions.merge());
    }

    /**
     * Reads every item of local list listId and writes each item's local Position to its remote
     * document, matched by item Guid, under list listGuid.
     */
    public void moveItemPositions(String listGuid, int listId, final String oldItemPosition, Context ctx)
    {
        ItemDatabase db = new ItemDatabase(ctx);
        db.open();

        ArrayList<Item> items = db.getItems(listId);

        WriteBatch batch = mDatabase.batch();

        for(Item localItem :  items) {
            DocumentReference docRef = GetListReference(listGuid);

            if(docRef == null)
            {
                Log.e(TAG, "Guid de liste NULL");
                return;
            }

            Map<String, Object> item = new HashMap<>();
            item.put("position", localItem.Position);

            docRef.collection("items").document(localItem.Guid).set(item, SetOptions.merge());
        }

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            Log.i(TAG, "Synchronisation des positions termin\u00e9e.");
                }
            });

        db.close();
    }

    /**
     * Merge-writes only the position field of one remote item, so its other fields stay as they
     * are.
     */
    public void moveItemPosition(String itemGuid, String listGuid, final String oldItemPosition, int newItemPos)
    {
        DocumentReference docRef = GetListReference(listGuid);

        if(docRef == null)
        {
            Log.e(TAG, "Guid de liste NULL");
            return;
        }

        Map<String, Object> item = new HashMap<>();
        item.put("position", newItemPos);

        docRef.collection("items").document(itemGuid).set(item, SetOptions.merge());
    }

    /**
     * Builds the reference lists/{listGuid} without contacting the server.
     */
    private DocumentReference GetListReference(String listGuid)
    {
        return mDatabase.collection("lists").document(listGuid);
    }
}
