/*
 * Interface fields are implicitly public static final, so these are constants, hidden by
 * same-named instance fields in implementers.
 */
package dormeLix.ShoppingList.fragment;

import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

public interface ListFragment {
    String accountGuid = "";
    String guid = "";
    DragListView itemListView = null;
    TextView lblEmptyList = null;
    int listId = 1;
}
