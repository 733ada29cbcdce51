/*
 * Boolean test on one value; filter keeps elements where it returns true.
 */
package ru.tordarix.vdgb_baseobjects.Functional;

public interface UnaryPredicate<T> {
  boolean test(T obj);
}
