/*
 * Callback mapping one T argument to an R result; transform applies it.
 */
package ru.tordarix.vdgb_baseobjects.Functional;

public interface UnaryFunction<R, T> {
  R function(T arg);
}
