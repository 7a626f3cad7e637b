/*
 * Callback that takes a single string through Aqar_type_filter.
 */
package com.lorbelix.a3qarat.Interfaces;

public interface filte_interface {
    void Aqar_type_filter(String Aqar);
}
