/*
 * Callbacks that hand back a map of string selections or an integer count.
 */
package com.lorbelix.a3qarat.Interfaces;

import java.util.HashMap;

public interface MyInterface {
    void amarahSelections(HashMap<String ,String> Selections);
    interface itemCount{
        void itemCount(int count);
    }
}
