/*
 * Checks the local SQLite store behind ItemController and ItemDatabase: a fresh install, upgrades
 * from the schemas of database versions 1 to 3, and item order by position. Each upgrade case
 * writes an old-schema file with oldDatabase(), lets ItemController open it, and compares the
 * result with assertUpgraded(). newProcessWithoutData() has to run between cases so that the next
 * case opens a new file rather than reusing the controller held in ItemController.me. A guid
 * length of 36, the length of a hyphenated UUID string, is the sign that a guid was assigned.
 */
package dormeLix.ShoppingList.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dormeLix.ShoppingList.AppCase;

public class ItemDatabaseTest extends AppCase {

    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Renders items as "Description@Position" so a whole list, order included, compares in one
     * assertEquals.
     */
    static List<Object> positions(List<Item> items) {
        List<Object> found = new ArrayList<>();
        for (Item item : items) {
            found.add(item.Description + "@" + item.Position);
        }
        return found;
    }

    @Test
    public void freshInstallHoldsOneNamedListWithAGuid() {
        List<ItemList> lists = ItemController.Instance(app).GetLists();
        assertEquals(1, lists.size());
        assertEquals("My list", lists.get(0).Description);
        assertEquals(36, lists.get(0).Guid.length());
    }

    /**
     * Leaves a database at the given version with that version's schema, as an older app did.
     */
    void oldDatabase(int version, String... schema) {
        // openOrCreateDatabase with a File does not create missing folders, so the databases
        // folder is made first; "x" only serves to locate that folder.
        app.getDatabasePath("x").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ShoppingListDatabase.db"), null);
        for (String sql : schema) {
            db.execSQL(sql);
        }
        // Stamps the file with the old version number so that the app's next open treats it as
        // that version.
        db.setVersion(version);
        db.close();
    }

    void assertUpgraded(String listName, String... items) {
        List<ItemList> lists = ItemController.Instance(app).GetLists();
        assertEquals(1, lists.size());
        assertEquals(listName, lists.get(0).Description);
        assertEquals(36, lists.get(0).Guid.length());
        // Needs at least two items, since both item guids are checked.
        List<Item> kept = ItemController.Instance(app).GetItems(lists.get(0).Id);
        assertEquals(Arrays.asList((Object[]) items), positions(kept));
        assertEquals(36, kept.get(0).Guid.length());
        assertEquals(36, kept.get(1).Guid.length());
    }

    @Test
    public void upgradesFromVersionsOneTwoAndThreeKeepListsAndItems() {
        // Version 1 has no Lists table, so the upgrade must create the default "My list" and
        // number the items 1 and 2 in insertion order.
        oldDatabase(1, "CREATE TABLE [Items] (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Description NTEXT NOT NULL, Qty INTEGER NOT NULL, Done INTEGER)",
                "INSERT INTO Items(Description, Qty, Done) VALUES ('Milk', 2, 0), ('Tea', 1, 1)");
        assertUpgraded("My list", "Milk@1", "Tea@2");
        // List id 1 is the only list after the upgrade, and the quantity carries over unchanged.
        assertEquals(2, ItemController.Instance(app).GetItems(1).get(0).Qty);

        newProcessWithoutData();
        // Version 2 has Lists but no Position column, so the list keeps its name and the items
        // again get positions 1 and 2.
        oldDatabase(2, "CREATE TABLE [Lists] (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Description NTEXT NOT NULL)",
                "CREATE TABLE [Items] (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Description NTEXT NOT NULL, Qty INTEGER NOT NULL, Done INTEGER, ListId INTEGER)",
                "INSERT INTO Lists(Description) VALUES ('Groceries')",
                "INSERT INTO Items(Description, Qty, Done, ListId) VALUES ('Milk', 2, 0, 1), ('Tea', 1, 1, 1)");
        assertUpgraded("Groceries", "Milk@1", "Tea@2");

        newProcessWithoutData();
        // Version 3 already stores positions; they are kept (Milk 7, Tea 3) and set the order, so
        // Tea comes first.
        oldDatabase(3, "CREATE TABLE [Lists] (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Description NTEXT NOT NULL)",
                "CREATE TABLE [Items] (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Description NTEXT NOT NULL, Qty INTEGER NOT NULL, Done INTEGER, Position INTEGER, ListId INTEGER)",
                "INSERT INTO Lists(Description) VALUES ('Groceries')",
                "INSERT INTO Items(Description, Qty, Done, Position, ListId) VALUES ('Milk', 2, 0, 7, 1), ('Tea', 1, 1, 3, 1)");
        assertUpgraded("Groceries", "Tea@3", "Milk@7");
    }

    void newProcessWithoutData() {
        // Dropping the held controller forces a fresh open of the database, and deleting the file
        // lets oldDatabase() write a new one from scratch.
        ItemController.me = null;
        app.deleteDatabase("ShoppingListDatabase.db");
    }

    @Test
    public void positionsAreSortedShiftedWithinTheirListAndStartAtZero() {
        ItemDatabase db = new ItemDatabase(app);
        db.open();
        // A second list, so the checks can show that moving positions in one list leaves the other
        // alone.
        int other = db.saveList(new ItemList(0, "Other", "guid-other", null));
        // A list with no items reports 0 as its highest position.
        assertEquals(0, db.getMaxItemPosition(1));
        // Each "name:position" entry goes into both lists in shuffled order; the second list's
        // guids get an "o" prefix so that no two guids are equal.
        for (String name : new String[]{"d:4", "a:1", "c:3", "b:2"}) {
            db.saveItem(1, new Item(0, name.substring(0, 1), 0, Integer.parseInt(name.substring(2)), name));
            db.saveItem(other, new Item(0, name.substring(0, 1), 0, Integer.parseInt(name.substring(2)), "o" + name));
        }
        // Items come back sorted by position, not by insertion order.
        assertEquals(Arrays.asList("a@1", "b@2", "c@3", "d@4"), positions(db.getItems(1)));
        assertEquals(4, db.getMaxItemPosition(1));

        // As the asserts show, the items of list 1 at positions 2 through 3 move up by 5 (b 2→7, c
        // 3→8), while a@1, d@4 and the whole other list stay put.
        db.moveItemPositions(2, 3, 5, 1);
        assertEquals(Arrays.asList("a@1", "d@4", "b@7", "c@8"), positions(db.getItems(1)));
        assertEquals(Arrays.asList("a@1", "b@2", "c@3", "d@4"), positions(db.getItems(other)));

        assertEquals("Other", db.getList("guid-other").Description);
        // An unknown guid gives null rather than an exception.
        assertNull(db.getList("guid-none"));
        db.close();
    }
}
