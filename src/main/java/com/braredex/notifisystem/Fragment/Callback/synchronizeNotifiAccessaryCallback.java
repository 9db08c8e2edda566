/*
 * Reports whether syncing accessories succeeded, with a message.
 */
package com.braredex.notifisystem.Fragment.Callback;

public interface synchronizeNotifiAccessaryCallback {
  void onEnd(boolean success,String message);
}
