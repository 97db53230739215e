/*
 * Plain list record. Id and Guid are marked @Exclude, so Firestore object mapping skips them.
 */
package dormeLix.ShoppingList.core;

import com.google.firebase.firestore.Exclude;

public class ItemList
{
	@Exclude
	public int Id = 0;
	public String Description;
	@Exclude
	public String Guid;
	public String UserId;

	public ItemList()
	{
		
	}
	
	public ItemList(int id, String description, String guid, String userId)
	{
		Id = id;
		Description = description;
		Guid = guid;
		UserId = userId;
	}
}
