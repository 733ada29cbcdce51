package ru.tordarix.vdgb_baseobjects.Functional;

/**
 * Merges two values into one, so a list can be folded from left to right.
 */
public interface Combiner<T> {
  /**
   * Методчик преобразования entry1 и entry2.
   *
   * @param entry1 первый элемент операции
   * @param entry2 второй элемент операции
   * @return преобразованный элемент
   */
  T combine(T entry1, T entry2);
}
