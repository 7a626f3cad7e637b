/*
 * Callback handing back one result as an Object; FavoriteAsync passes its offer list here.
 */
package com.lorbelix.a3qarat.Interfaces;

public interface TaskWithData {
    void finished(Object data);
}
