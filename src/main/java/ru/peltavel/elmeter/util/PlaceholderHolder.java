/*
 * Empty final class with no members or behaviour.
 */
package ru.peltavel.elmeter.util;

public final class PlaceholderHolder {
}
