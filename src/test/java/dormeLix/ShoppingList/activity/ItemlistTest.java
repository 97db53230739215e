package dormeLix.ShoppingList.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import dormeLix.ShoppingList.AppCase;
import dormeLix.ShoppingList.R;

public class ItemlistTest extends AppCase {

    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtDescription)).getText().toString());
        }
        return texts;
    }

    static void addItem(itemlist screen, String description, String qty) {
        shadowOf(screen).clickMenuItem(R.id.action_add_item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtItemDescription)).setText(description);
        ((EditText) dialog.findViewById(R.id.txtItemQty)).setText(qty);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void freshInstallShowsDefaultListWithEmptyTabs() {
        itemlist screen = openList();
        assertEquals("My list", screen.getTitle().toString());
        assertEquals(View.VISIBLE, screen.pagerAdapter.inProgressListFragment.lblEmptyList.getVisibility());
        assertEquals(View.VISIBLE, screen.pagerAdapter.doneListFragment.lblEmptyList.getVisibility());
        addItem(screen, "Milk", "2");
        addItem(screen, "Bread", "");
        System.out.println(rows(screen.pagerAdapter.inProgressListFragment.itemListView.getRecyclerView()));
        System.out.println(screen.pagerAdapter.inProgressListFragment.itemListAdapter.loadListMessage());
    }
}
