/*
 * Supplies the two list fragments of a tabbed pager for one account id, and keeps public
 * references to the instances the pager actually attaches so other code can reach the live lists.
 */
package dormeLix.ShoppingList.pageAdapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import dormeLix.ShoppingList.fragment.DoneListFragment;
import dormeLix.ShoppingList.fragment.InProgressListFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Reported to the pager as the page count; any position other than 0 or 1 makes getItem return
     * null.
     */
    int numberOfTabs;
    String accountGuid;
    /**
     * Stays null until the pager instantiates position 0.
     */
    public InProgressListFragment inProgressListFragment;
    public DoneListFragment doneListFragment;

    public PagerAdapter(FragmentManager fm, int numberOfTabs, String accountGuid) {
        super(fm);
        this.numberOfTabs = numberOfTabs;
        this.accountGuid = accountGuid;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i){
            case 0:
                return InProgressListFragment.newInstance(accountGuid);
            case 1:
                return DoneListFragment.newInstance(accountGuid);
            default:
                break;
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 重写该方法
        Object object = super.instantiateItem(container, position);
        // The superclass can hand back a restored fragment without calling getItem, so the fields
        // are captured here instead.
        switch (position) {
            case 0:
                inProgressListFragment = (InProgressListFragment) object; //获取fragment
                break;
            case 1:
                doneListFragment = (DoneListFragment) object; //获取fragment
                break;
            default:
                break;
        }
        return object;
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
