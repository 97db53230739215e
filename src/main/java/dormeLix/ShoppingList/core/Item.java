/*
 * Plain data object for one list entry. Firestore skips the @Exclude fields Id and Guid, and the
 * public no-argument constructor lets Firestore build instances.
 */
package dormeLix.ShoppingList.core;

import com.google.firebase.firestore.Exclude;

public class Item {

    @Exclude
    public int Id;
    public String Description;
    public int Qty;
    public boolean Done;
    public int Position;
    @Exclude
    public String Guid;

    public Item() {}

    public Item(int id, String description, int qty, int position, String guid) {
        this.Id = id;
        this.Description = description;
        this.Qty = qty;
        this.Position = position;
        this.Guid = guid;
    }

}
