/*
 * Callback with no arguments, invoked through its one method Done.
 */
package com.lorbelix.a3qarat.Interfaces;

public interface Task {
    void Done();
}
