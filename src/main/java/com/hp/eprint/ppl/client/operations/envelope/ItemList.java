package com.hp.eprint.ppl.client.operations.envelope;

import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
* An ItemList acts like a base object for parsing the content for the payload obtained from
* an XML-based response. Objects of type Item will be added to the current itens details.
*
*/
@Root (strict = false)
public class ItemList {
    // Inline list: item elements sit directly under the root with no wrapping element. It is not
    // required, so the field stays null when no items arrive, and the methods below create it on
    // demand.
    @ElementList (inline = true, required = false)
    private ArrayList<Item> itens;

    /**
     * Gets the list of items included in the current payload.
     * @return
     */
    public ArrayList<Item> getItens() {
        return itens;
    }

    /**
     * Sets the list of items with a given list.
     * @param itens
     *        The given ArrayList
     */
    public void setItens(ArrayList<Item> itens) {
        this.itens = itens;
    }

    /**
     * Sets the list of Items given an existing Vector.
     * @param newItems
     *        The given Vector of items.
     */
    public void setItens(Vector<Item> newItems) {
        // Null or empty input only logs an error and leaves existing items as they are. Otherwise
        // items are appended, not replaced; null entries are skipped and duplicate ids are not
        // checked.
        if (newItems != null && newItems.size() > 0) {
            if (itens == null) {
                createBaseItem();
            }

            for (Item item : newItems) {
                if (item != null) {
                    this.itens.add(item);
                }
            }
        } else {
            Log.e(Constants.LOG_TAG, "ItemList::setItens");
        }
    }

    /**
     * Clears the list of Items that belong to the current item list.
     */
    public void clear() {
        if (itens != null) {
            itens.clear();
        }
    }

    private void createBaseItem() {
        itens = new ArrayList<Item>();
    }

    /**
     * Adds a given Item to the current itens list
     * @param itensReference
     *        Reference to the Item given.
     * @return
     *        True if the item could be added to the item list, false
     *        otherwise.
     */
    public boolean add(Item itensReference) {
        if (itens == null) {
            createBaseItem();
        }

        // Items match by id, ignoring case. A match makes add return false, because update leaves
        // the stored item unchanged. An item with a null id never matches, so it is always
        // appended.
        if (exists(itensReference)) {
            update(itensReference);
        } else {
            return itens.add(itensReference);
        }
        return false;
    }

    /**
     * Checks whether a given item already exists in the current item list.
     * The comparison will be made based on the Unique identifier that the item owns.
     * @param item
     * @return
     */
    public boolean exists(Item item) {
        if (itens != null && itens.size() > 0 && item != null && item.getId() != null) {
            for (Item itemAux : itens) {
                if (item.getId().equalsIgnoreCase(itemAux.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up an item with the same identifier in the current list; the stored item is left unchanged.
     * Override this method when an actual update is required.
     * @param item
     * @return
     */
    public boolean update(Item item) {
        if (itens != null && itens.size() > 0 && item != null && item.getId() != null) {
            for (int i = 0; i < itens.size(); i++) {
                if (itens.get(i).getId() != null && itens.get(i).getId().equalsIgnoreCase(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<Item> getArrayList() {
        return itens;
    }

    /**
     * Gets the size for the current item list.
     * @return
     *         Size of the current itens list.
     */
    public int size() {
        // Returns 0 before the list exists, so callers can size it without checking getItens for
        // null.
        return itens != null ? itens.size() : 0;
    }
}
