/*
 * Passes meter command results to the owning MeterThread's onCommandResult on this handler's
 * looper; only message code 100 is acted on, carrying two ints and a MeterCommand payload.
 */
package ru.quanenix.command;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CommandHandler extends Handler {
  /**
   * Held weakly, so the handler alone does not keep the thread reachable; once it is collected,
   * incoming results are dropped.
   */
  WeakReference owner;

  public CommandHandler(Looper looper, MeterThread meterThread) {
    super(looper);
    owner = new WeakReference(meterThread);
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 100:
      MeterThread meterThread = (MeterThread) owner.get();
      if (meterThread != null) {
        meterThread.onCommandResult(msg.arg1, msg.arg2, (MeterCommand) msg.obj);
      }
    default:
      return;
    }
  }
}
