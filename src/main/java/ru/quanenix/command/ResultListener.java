/*
 * Callback type whose implementers receive a MeterRequest through onResult.
 */
package ru.quanenix.command;

public interface ResultListener {
  void onResult(MeterRequest result);
}
