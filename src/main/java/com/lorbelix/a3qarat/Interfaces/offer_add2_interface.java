/*
 * Callback that hands back a map of string keys to string selections.
 */
package com.lorbelix.a3qarat.Interfaces;

import java.util.HashMap;

public interface offer_add2_interface {
    void fragmentSelections(HashMap<String ,String> Selections);
}
