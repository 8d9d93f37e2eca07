/*
 * Handler thread base that receives MeterCommand results via onCommandResult; quit nulls the
 * public handler before stopping the looper.
 */
package ru.quanenix.command;

import android.os.HandlerThread;

public abstract class MeterThread extends HandlerThread {
  public CommandHandler handler;

  public MeterThread(String name) {
    super(name);
  }

  public abstract void onCommandResult(int flags, int meterId, MeterCommand command);

  @Override
  public boolean quit() {
    handler = null;
    return super.quit();
  }
}
