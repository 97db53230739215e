/*
 * Declares a public class that has no members of its own.
 */
package dormeLix.ShoppingList.libraries;

public class Utility {
}
