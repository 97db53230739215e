/*
 * Wraps a SQLite database of shopping lists and their items, built by ItemSQLLiteDatabase with a
 * fixed name and version. open must be called before any query method and close after, since every
 * method uses the db field that open sets; ItemController does this around each call. Reads select
 * columns in a fixed order, and the private cursorToItem and cursorToItemList helpers read them
 * back by the index constants. Writes go through ContentValues or, for bulk repositioning, a raw
 * UPDATE.
 */
package dormeLix.ShoppingList.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ItemDatabase {

    private static final String DATABASE_NAME = "ShoppingListDatabase.db";
    private static final int DATABASE_VERSION = 4;

    // LIST
    private static final String LIST_TABLE_NAME = "Lists";
    private static final String LIST_COL_ID = "Id";
    /**
     * These indexes match the order of the projection arrays in the list queries, which
     * cursorToItemList reads by position.
     */
    private static final int LIST_NUM_COL_ID = 0;
    private static final String LIST_COL_DESCRIPTION = "Description";
    private static final int LIST_NUM_COL_DESCRIPTION = 1;
    private static final String LIST_COL_GUID = "Guid";
    private static final int LIST_NUM_COL_GUID = 2;

    //ITEM
    private static final String ITEM_TABLE_NAME = "Items";
    private static final String ITEM_COL_ID = "Id";
    /**
     * These indexes match the projection order Id, Description, Qty, Done, Position, ListId, Guid
     * used by every item query and read by cursorToItem.
     */
    private static final int ITEM_NUM_COL_ID = 0;
    private static final String ITEM_COL_DESCRIPTION = "Description";
    private static final int ITEM_NUM_COL_DESCRIPTION = 1;
    private static final String ITEM_COL_QTY = "Qty";
    private static final int ITEM_NUM_COL_QTY = 2;
    private static final String ITEM_COL_DONE = "Done";
    private static final int ITEM_NUM_COL_DONE = 3;
    private static final String ITEM_COL_POSITION = "Position";
    private static final int ITEM_NUM_COL_POSITION = 4;
    private static final String ITEM_COL_LISTID = "ListId";
    private static final int ITEM_NUM_COL_LISTID = 5;
    private static final String ITEM_COL_GUID = "Guid";
    private static final int ITEM_NUM_COL_GUID = 6;

    /**
     * Set by open and used by every query. It stays null until open first runs.
     */
    private SQLiteDatabase db;

    private ItemSQLLiteDatabase dbHelper;

    /**
     * Only creates the helper; no database is opened until open.
     */
    public ItemDatabase(Context context) {
        dbHelper = new ItemSQLLiteDatabase(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * getWritableDatabase creates or upgrades the database through the helper on first use. The
     * writable handle serves reads too.
     */
    public void open() {
        //open for read/write
        db = dbHelper.getWritableDatabase();

    }

    public void close() {
        db.close();
    }

    /**
     * Id 0 marks a new item. The insert path stores Guid and returns the new row id, or -1 on
     * error. The update path leaves Guid unchanged and returns the number of rows changed, so
     * callers must read the result according to the case.
     */
    public int saveItem(int listId, Item item) {
        ContentValues values = new ContentValues();
        if (item.Id != 0) {
            // ITEM EXISTS, UPDATE VALUES
            values.put(ITEM_COL_LISTID, listId);
            values.put(ITEM_COL_DESCRIPTION, item.Description);
            values.put(ITEM_COL_QTY, item.Qty);
            // ContentValues stores the boolean, and cursorToItem reads it back with getInt > 0.
            values.put(ITEM_COL_DONE, item.Done);
            values.put(ITEM_COL_POSITION, item.Position);
            return db.update(ITEM_TABLE_NAME, values, ITEM_COL_ID + " = " + item.Id, null);
        } else {
            //INSERT

                values.put(ITEM_COL_LISTID, listId);
                values.put(ITEM_COL_DESCRIPTION, item.Description);
                values.put(ITEM_COL_QTY, item.Qty);
                values.put(ITEM_COL_DONE, item.Done);
                values.put(ITEM_COL_POSITION, item.Position);
                values.put(ITEM_COL_GUID, item.Guid);
                return (int)db.insert(ITEM_TABLE_NAME, null, values);

        }
    }

    public int deleteItem(int itemId) {
        return db.delete(ITEM_TABLE_NAME, ITEM_COL_ID + " = " + itemId, null);
    }

    public int deleteAllItems(int listId) {
        return db.delete(ITEM_TABLE_NAME, ITEM_COL_LISTID + " = " + listId, null);
    }

    /**
     * Returns the largest Position in the list. The finally block closes the cursor even if
     * reading throws.
     */
    public int getMaxItemPosition(int listId) {

        Cursor c = db.query(ITEM_TABLE_NAME, new String[]{"MAX(" + ITEM_COL_POSITION + ")"},
                ITEM_COL_LISTID + " = " + listId,
                null, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }

    }
    /**
     * Returns null when no row has that id.
     */
    public Item getItem(int itemId) {
        Item item;
        Cursor c = db.query(ITEM_TABLE_NAME, new String[]{ITEM_COL_ID, ITEM_COL_DESCRIPTION, ITEM_COL_QTY,
                        ITEM_COL_DONE, ITEM_COL_POSITION, ITEM_COL_LISTID, ITEM_COL_GUID},
                ITEM_COL_ID + " =" + itemId,
                null, null, null, null);
        if (c.moveToFirst()) {
            item = cursorToItem(c);
        } else {
            item = null;
        }
        c.close();
        return item;
    }


    /**
     * The guid is bound through a ? parameter rather than concatenated into the selection. Returns
     * null when nothing matches.
     */
    public Item getItem(String guid) {
        Item item;
        Cursor c = db.query(ITEM_TABLE_NAME, new String[]{ITEM_COL_ID, ITEM_COL_DESCRIPTION, ITEM_COL_QTY,
                        ITEM_COL_DONE, ITEM_COL_POSITION, ITEM_COL_LISTID, ITEM_COL_GUID},
                ITEM_COL_GUID + " = ?",
                new String[]{String.valueOf(guid)}, null, null, null);
        if (c.moveToFirst()) {
            item = cursorToItem(c);
        } else {
            item = null;
        }
        c.close();
        return item;
    }

    public void moveItemPositions(int startPosition, int endPosition, int offset, int listId){
        // shift the positions of the list's items in [startPosition, endPosition] by offset
        String query = "UPDATE [" + ITEM_TABLE_NAME +  "] set ";
        // Example: startPosition 2, endPosition 4, offset -1 on list 7 turns positions 2, 3, 4
        // into 1, 2, 3 and leaves the others alone. Both bounds are inclusive. moveItemPosition
        // sets a single item's position separately.
        query += ITEM_COL_POSITION + " = " + ITEM_COL_POSITION + " + " + offset + " where " +
                ITEM_COL_LISTID + " = " + listId;
        query += " and " + ITEM_COL_POSITION + " >= " + startPosition;
        query += " and " + ITEM_COL_POSITION + " <= " + endPosition;
        db.execSQL(query);
    }

    public void moveItemPosition(int itemId, int newPosition) {
        ContentValues values = new ContentValues();

        values.put(ITEM_COL_POSITION, newPosition);
        db.update(ITEM_TABLE_NAME, values, ITEM_COL_ID + " = " + itemId, null);
    }


    /**
     * Returns items ordered by Position ascending. A list with no items yields an empty ArrayList,
     * not null.
     */
    public ArrayList<Item> getItems(int listId) {
        ArrayList<Item> items = new ArrayList<>();
        Cursor c = db.query(ITEM_TABLE_NAME, new String[]{ITEM_COL_ID, ITEM_COL_DESCRIPTION, ITEM_COL_QTY,
                        ITEM_COL_DONE, ITEM_COL_POSITION, ITEM_COL_LISTID, ITEM_COL_GUID},
                ITEM_COL_LISTID + " = '" + listId + "'", null, null,
                null, ITEM_COL_POSITION + " ASC", null);
        if (c.moveToFirst()) {
            do {
                Item item = cursorToItem(c);
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * Reads by index, so it depends on the projection order in the item queries. ListId at index 5
     * is not copied into the Item.
     */
    private Item cursorToItem(Cursor c) {
        Item item = new Item();
        item.Id = c.getInt(ITEM_NUM_COL_ID);
        item.Description = c.getString(ITEM_NUM_COL_DESCRIPTION);
        item.Qty = c.getInt(ITEM_NUM_COL_QTY);
        item.Done = c.getInt(ITEM_NUM_COL_DONE) > 0;
        item.Position = c.getInt(ITEM_NUM_COL_POSITION);
        item.Guid = c.getString(ITEM_NUM_COL_GUID);
        return item;
    }


    /**
     * Update returns list.Id itself rather than a row count, and insert returns the new row id.
     * Both paths therefore yield the list's id unless insert fails with -1.
     */
    public int saveList(ItemList list) {
        ContentValues values = new ContentValues();
        if (list.Id != 0) {
            // LIST EXISTS, UPDATE VALUES
            values.put(LIST_COL_DESCRIPTION, list.Description);
            db.update(LIST_TABLE_NAME, values, LIST_COL_ID + " = " + list.Id, null);
            return list.Id;
        } else {
            values.put(LIST_COL_DESCRIPTION, list.Description);
            values.put(LIST_COL_GUID, list.Guid);

            return (int) db.insert(LIST_TABLE_NAME, null, values);
        }
    }

    /**
     * Deletes only the Lists row. Items keep their ListId until deleteAllItems runs for it.
     */
    public int deleteList(int listId) {
        return db.delete(LIST_TABLE_NAME, LIST_COL_ID + " = " + listId, null);
    }

    /**
     * No ORDER BY is given, so "first" is whichever row SQLite returns first. Returns null when no
     * row comes back.
     */
    public ItemList getFirstList() {
        ItemList list;
        Cursor c = db.query(LIST_TABLE_NAME, new String[]{LIST_COL_ID, LIST_COL_DESCRIPTION, LIST_COL_GUID},
                "", null, null, null, null);
        if (c.moveToFirst()) {
            list = cursorToItemList(c);
        } else {
            list = null;
        }
        c.close();
        return list;
    }
    public ItemList getList(int listId) {
        ItemList list;
        Cursor c = db.query(LIST_TABLE_NAME, new String[]{LIST_COL_ID, LIST_COL_DESCRIPTION, LIST_COL_GUID},
                LIST_COL_ID + " =" + listId, null, null, null, null);
        if (c.moveToFirst()) {
            list = cursorToItemList(c);
        } else {
            list = null;
        }
        c.close();
        return list;
    }

    public ItemList getList(String guid) {
        ItemList list;
        Cursor c = db.query(LIST_TABLE_NAME, new String[]{LIST_COL_ID, LIST_COL_DESCRIPTION, LIST_COL_GUID},
                LIST_COL_GUID + " = ?", new String[]{String.valueOf(guid)}, null, null, null);
        if (c.moveToFirst()) {
            list = cursorToItemList(c);
        } else {
            list = null;
        }
        c.close();
        return list;
    }

    /**
     * Rows come in the order SQLite yields them. An empty result gives an empty list, not null.
     */
    public ArrayList<ItemList> getLists() {
        ArrayList<ItemList> lists = new ArrayList<>();
        Cursor c = db.query(LIST_TABLE_NAME, new String[]{LIST_COL_ID, LIST_COL_DESCRIPTION, LIST_COL_GUID},
                "", null, null, null, null);
        if (c.moveToFirst()) {
            do {
                ItemList list = cursorToItemList(c);
                lists.add(list);
            } while (c.moveToNext());
        }
        c.close();
        return lists;
    }

    /**
     * The index order Id, Description, Guid matches the projection of every list query.
     */
    private ItemList cursorToItemList(Cursor c) {
        ItemList list = new ItemList();
        list.Id = c.getInt(LIST_NUM_COL_ID);
        list.Description = c.getString(LIST_NUM_COL_DESCRIPTION);
        list.Guid = c.getString(LIST_NUM_COL_GUID);
        return list;
    }

}
