/*
 * Creates the local SQLite schema, a Lists table and an Items table that points to it, and seeds
 * one default list. Upgrades bring older schemas to the current one by adding the missing columns
 * and giving each existing row its own random UUID as its Guid. Each upgrade branch handles one
 * starting version and runs every step that version lacks. Any version not handled there is passed
 * to onCreate.
 */
package dormeLix.ShoppingList.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

import dormeLix.ShoppingList.R;

public class ItemSQLLiteDatabase extends SQLiteOpenHelper {

    String defaultListName;

    public ItemSQLLiteDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super (context, name, factory, version);
        // The default list name is read from resources when the helper is built, so onCreate and
        // onUpgrade can insert it.
        defaultListName = context.getString(R.string.db_first_list_name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE [Lists] (" +
                  "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                  "Description NTEXT NOT NULL, " +
                  "Guid NVARCHAR(36) NOT NULL);");

        // ListId links each item to a Lists row. Done is stored as an INTEGER because SQLite has
        // no boolean type.
        db.execSQL("CREATE TABLE [Items] (" +
                  "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                  "Description NTEXT NOT NULL, " +
                  "Qty INTEGER NOT NULL, " +
                  "Done INTEGER, " +
                  "Position INTEGER, " +
                  "ListId INTEGER REFERENCES Lists(id), " +
                  "Guid NVARCHAR(36) NOT NULL);");

        // A fresh install starts with one list that already has a Guid, so it can be synced.
        db.execSQL("Insert into Lists(Description,Guid) values (?,?);", new Object[] {defaultListName, UUID.randomUUID().toString()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 had no Lists table. After one list is inserted into the new table,
        // AUTOINCREMENT gives it Id 1, so every old item is moved into it. Position = Id keeps the
        // old item order.
        if(oldVersion == 1) {
            db.execSQL("CREATE TABLE [Lists] (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Description NTEXT NOT NULL);");
            db.execSQL("ALTER TABLE [Items] add column ListId INTEGER REFERENCES Lists(id)");
            db.execSQL("Insert into Lists(Description) values (?);", new Object[] {defaultListName});
            db.execSQL("Update Items set ListId = 1");
            db.execSQL("ALTER TABLE [Items] add column Position INTEGER");
            db.execSQL("UPDATE [Items] set Position = Id");
            db.execSQL("ALTER TABLE [Lists] add column Guid NVARCHAR(36)");
            db.execSQL("ALTER TABLE [Items] add column Guid NVARCHAR(36)");

            // The UUIDs are made in Java, so each row gets its own UPDATE with its own value.
            Cursor c = db.query("Lists", new String[] {"Id", "Description"}, "", null, null, null, null);
            if (c.moveToFirst())
            {
                do {
                    String guid = UUID.randomUUID().toString();
                    db.execSQL("UPDATE [Lists] SET Guid = '" + guid +"' WHERE Id = " + c.getInt(0));
                } while (c.moveToNext());
            }
            c.close();

            Cursor c2 = db.query("Items", new String[] {"Id"}, "", null, null, null, null);
            if (c2.moveToFirst())
            {
                do {
                    String guid = UUID.randomUUID().toString();
                    db.execSQL("UPDATE [Items] SET Guid = '" + guid+"' WHERE Id = " + c2.getInt(0));
                } while (c2.moveToNext());
            }
            c2.close();
        }

        else if(oldVersion == 2) {
            db.execSQL("ALTER TABLE [Items] add column Position INTEGER");
            db.execSQL("UPDATE [Items] set Position = Id");
            db.execSQL("ALTER TABLE [Lists] add column Guid NVARCHAR(36)");
            db.execSQL("ALTER TABLE [Items] add column Guid NVARCHAR(36)");

            Cursor c = db.query("Lists", new String[] {"Id", "Description"}, "", null, null, null, null);
            if (c.moveToFirst())
            {
                do {
                    String guid = UUID.randomUUID().toString();
                    db.execSQL("UPDATE [Lists] SET Guid = '" + guid +"' WHERE Id = " + c.getInt(0));
                } while (c.moveToNext());
            }
            c.close();

            Cursor c2 = db.query("Items", new String[] {"Id"}, "", null, null, null, null);
            if (c2.moveToFirst())
            {
                do {
                    String guid = UUID.randomUUID().toString();
                    db.execSQL("UPDATE [Items] SET Guid = '" + guid+"' WHERE Id = " + c2.getInt(0));
                } while (c2.moveToNext());
            }
            c2.close();
        }

        else if(oldVersion == 3) {
            db.execSQL("ALTER TABLE [Lists] add column Guid NVARCHAR(36)");
            db.execSQL("ALTER TABLE [Items] add column Guid NVARCHAR(36)");

            Cursor c = db.query("Lists", new String[] {"Id"}, "", null, null, null, null);
            if (c.moveToFirst())
            {
                do {
                    String guid = UUID.randomUUID().toString();
                    db.execSQL("UPDATE [Lists] SET Guid = '" + guid +"' WHERE Id = " + c.getInt(0));
                } while (c.moveToNext());
            }
            c.close();

            Cursor c2 = db.query("Items", new String[] {"Id"}, "", null, null, null, null);
            if (c2.moveToFirst())
            {
                do {
                    String guid = UUID.randomUUID().toString();
                    db.execSQL("UPDATE [Items] SET Guid = '" + guid+"' WHERE Id = " + c2.getInt(0));
                } while (c2.moveToNext());
            }
            c2.close();
        }
        else
        {
            // Any other starting version is handed to onCreate to build the full schema.
            onCreate(db);
        }
    }
}
