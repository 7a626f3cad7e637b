/*
 * String keys and values for a message's sending state: sending, sent or seen.
 */
package com.lorbelix.a3qarat.Utils;

public class Constants {
  public static final String MSG_STATE = "msgState";
  public static final String SENDING = "sending";
  public static final String SENT = "sent";
  public static final String SEEN = "seen";
}
