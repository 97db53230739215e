/*
 * Gives the app one shared entry point to the SQLite store: Instance creates the single
 * ItemController and, through its constructor, the static ItemDatabase. Every public method opens
 * the database, delegates one call to ItemDatabase and closes it again. No connection stays open
 * between calls, and callers never handle open or close themselves.
 */
package dormeLix.ShoppingList.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ItemController {

    protected static ItemDatabase db;
    protected static ItemController me;

    /**
     * The Context passed on the first call builds the database. Later calls return the cached
     * instance and ignore their argument.
     */
    public static ItemController Instance(Context ctx) {
        if (me == null) {
            me = new ItemController(ctx);
        }
        return me;
    }

    /**
     * Assigns the static db field, so constructing another instance would replace the database
     * used by every instance.
     */
    protected ItemController(Context context) {
        db = new ItemDatabase(context);
    }

    public List<Item> GetItems(int listId) {
        db.open();
        ArrayList<Item> list = db.getItems(listId);
        db.close();
        return list;
    }

    public int SaveItem(int listId,Item item) {
        db.open();
        int result = db.saveItem(listId,item);
        db.close();
        return result;
    }

    public int DeleteItem(int itemId) {
        db.open();
        int result = db.deleteItem(itemId);
        db.close();
        return result;
    }

    /**
     * Removes items by list id only. DeleteList removes just the list row, so a deleted list's
     * items stay unless this is also called.
     */
    public void DeleteAllItems(int listId) {
        db.open();
        db.deleteAllItems(listId);
        db.close();
    }
    public int GetMaxItemPosition(int listId) {
        db.open();
        int result = db.getMaxItemPosition(listId);
        db.close();
        return result;
    }
    public void moveItemPositions(int startPosition, int endPosition, int offset,int listId){
        db.open();
        db.moveItemPositions(startPosition,endPosition,offset,listId);
        db.close();
    }

    public void moveItemPosition(int itemId,int newPosition) {
        db.open();
        db.moveItemPosition(itemId,newPosition);
        db.close();
    }

    public ItemList GetList(int listId) {
        db.open();
        ItemList list = db.getList(listId);
        db.close();
        return list;
    }
    public ItemList GetList(String guid) {
        db.open();
        ItemList list = db.getList(guid);
        db.close();
        return list;
    }

    public ItemList GetFirstList() {
        db.open();
        ItemList list = db.getFirstList();
        db.close();
        return list;
    }


    public List<ItemList> GetLists(){
        db.open();
        ArrayList<ItemList> list = db.getLists();
        db.close();
        return list;
    }

    public int SaveList(ItemList list) {
        db.open();
        int result = db.saveList(list);
        db.close();
        return result;
    }

    public int DeleteList(int listId) {
        db.open();
        int result = db.deleteList(listId);
        db.close();
        return result;
    }
}
