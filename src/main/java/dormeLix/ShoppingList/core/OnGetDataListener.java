/*
 * Callback run when a sync attempt ends, including on failure.
 */
package dormeLix.ShoppingList.core;

public interface OnGetDataListener {
    void onFinish();
}
