/*
 * Declares no fields or methods, so it holds no state or behaviour.
 */
package ru.quanenix.command;

public final class EmptyHolder {
}
