package ru.tordarix.vdgb_baseobjects.Functional;

/**
 * Accumulates the values passed to function and exposes the running total through result.
 */
public interface Collector<T> extends UnaryFunction<T, T> {
  /**
   * Метод для получения результата функции.
   *
   * @return обрабатываемые данные
   */
  T result();
}
