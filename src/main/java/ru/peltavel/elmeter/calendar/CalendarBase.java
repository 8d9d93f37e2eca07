/*
 * Empty abstract base type that calendar classes such as ValueFormat extend.
 */
package ru.peltavel.elmeter.calendar;

public abstract class CalendarBase {
}
