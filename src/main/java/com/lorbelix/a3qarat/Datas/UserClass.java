/*
 * Holds a user's uid and phone; the no-arg constructor leaves both null.
 */
package com.lorbelix.a3qarat.Datas;

public class UserClass {
    public String uid;
    public String phone;

    public UserClass() {
    }


}
