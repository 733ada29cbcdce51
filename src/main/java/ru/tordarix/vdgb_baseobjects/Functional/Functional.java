/*
 * Generic helpers that fold, visit, map and filter any Iterable through small callback interfaces,
 * plus a main method that runs them on Integer, BigDecimal, BigInteger and AtomicLong lists and
 * logs each result. reduce folds left with a Combiner. forEach pushes each element into a stateful
 * Collector and hands that same collector back, so result() can be read. transform gathers a
 * UnaryFunction's outputs and filter keeps elements that pass a UnaryPredicate, both into new
 * ArrayLists. The nested classes are the concrete callbacks main uses.
 */
package ru.tordarix.vdgb_baseobjects.Functional;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;

public class Functional {
  private static final String TAG = "Functional";

  /**
   * Folds left: for values a, b, c it returns combine(combine(a, b), c). An empty iterable yields
   * null, and a single element is returned as is without calling combiner, which is why main
   * checks every result for null.
   */
  public static <T> T reduce(Iterable<T> values, Combiner<T> combiner) {
    Iterator<T> iter = values.iterator();
    if (iter.hasNext()) {
      T val = iter.next();
      while (iter.hasNext())
        val = combiner.combine(val, iter.next());

      return val;
    }

    return null;
  }

  /**
   * Feeds the elements to collector in iteration order and returns the same instance, so the
   * caller can chain result(). State builds up inside the collector, so reusing one instance
   * carries the previous total into the next call.
   */
  public static <T> Collector<T> forEach(Iterable<T> col, Collector<T> collector) {
    for (T val:
         col)
      collector.function(val);

    return collector;
  }

  /**
   * Maps each element through function into a new list of the same length and order.
   */
  public static <R, T> List<R> transform(Iterable<T> col, UnaryFunction<R, T> function) {
    List<R> res = new ArrayList<>();
    for (T val:
         col)
      res.add(function.function(val));

    return res;
  }

  /**
   * Builds a new list of the elements for which predicate is true, in their original order; the
   * source is not modified.
   */
  public static <T> List<T> filter(Iterable<T> col, UnaryPredicate<T> predicate) {
    List<T> res = new ArrayList<>();
    for (T val:
         col) {
      if (predicate.test(val))
        res.add(val);
    }

    return res;
  }

  public static void main(String[] args) {
    List<Integer> values = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
    // The sum of 1 through 7 is 28; the subtracter below folds left to 1-2-3-4-5-6-7 = -26.
    Integer tmp = reduce(values, new IntegerAdder());
    if (tmp == null)
      return;
    VdgbLogger.d(TAG, tmp.toString());
    tmp = reduce(values, new IntegerSubtracter());
    if (tmp == null)
      return;
    VdgbLogger.d(TAG, tmp.toString());
    // GreaterThan is strict, so this keeps [5, 6, 7], whose product 210 is logged two lines later;
    // the unfiltered product is 5040.
    VdgbLogger.d(TAG, filter(values, new GreaterThan<>(4)).toString());
    VdgbLogger.d(TAG, forEach(values, new MultiplyingIntegerCollector()).result().toString());
    VdgbLogger.d(TAG, forEach(filter(values, new GreaterThan<>(4)), new MultiplyingIntegerCollector()).result().toString());

    MathContext mc = new MathContext(7);
    // Each double is rounded to 7 significant digits, e.g. 1.1 becomes 1.100000 with scale 6, so
    // the sum is 11.000000 and each ulp logged at the end is 0.000001.
    List<BigDecimal> valuesDec = Arrays.asList(
        new BigDecimal(1.1, mc),
        new BigDecimal(2.2, mc),
        new BigDecimal(3.3, mc),
        new BigDecimal(4.4, mc)
        );
    BigDecimal f = reduce(valuesDec, new BigDecimalAdder());
    if (f == null)
      return;
    VdgbLogger.d(TAG, f.toString());
    // BigDecimal compareTo ignores scale, so 3 and 3.000000 would compare equal; this keeps
    // 3.300000 and 4.400000.
    VdgbLogger.d(TAG, filter(valuesDec, new GreaterThan<>(new BigDecimal(3))).toString());
    List<BigInteger> valuesBigInt = new ArrayList<>();
    BigInteger bi = BigInteger.valueOf(11);
    // Collects the 11 primes from 11 through 47; after the last step bi has already moved on to
    // 53, which is what the next log prints.
    for (int i = 0; i < 11; i++) {
      valuesBigInt.add(bi);
      bi = bi.nextProbablePrime();
    }
    VdgbLogger.d(TAG, bi.toString());
    // The sum is 311, which is prime, so the check below logs 1.
    bi = reduce(valuesBigInt, new BigIntegerAdder());
    if (bi == null)
      return;
    VdgbLogger.d(TAG, bi.toString());
    VdgbLogger.d(TAG, bi.isProbablePrime(5) ? "1" : "0");

    // Sums to 265, but addAndGet changes its first argument: the list's first AtomicLong ends up
    // holding 58.
    AtomicLong al = reduce(Arrays.asList(
        new AtomicLong(11),
        new AtomicLong(47),
        new AtomicLong(74),
        new AtomicLong(133)
    ), new AtomicLongAdder());
    if (al == null)
      return;
    VdgbLogger.d(TAG, al.toString());

    VdgbLogger.d(TAG, transform(valuesDec, new BigDecimalUlp()).toString());
  }

  static class IntegerAdder implements Combiner<Integer> {
    @Override
    public Integer combine(Integer entry1, Integer entry2) {
      return entry1 + entry2;
    }
  }

  static class IntegerSubtracter implements Combiner<Integer> {
    @Override
    public Integer combine(Integer entry1, Integer entry2) {
      return entry1 - entry2;
    }
  }

  static class BigDecimalAdder implements Combiner<BigDecimal> {
    @Override
    public BigDecimal combine(BigDecimal entry1, BigDecimal entry2) {
      return entry1.add(entry2);
    }
  }

  static class BigIntegerAdder implements Combiner<BigInteger> {
    @Override
    public BigInteger combine(BigInteger entry1, BigInteger entry2) {
      return entry1.add(entry2);
    }
  }

  static class AtomicLongAdder implements Combiner<AtomicLong> {
    @Override
    public AtomicLong combine(AtomicLong entry1, AtomicLong entry2) {
      // entry1 is changed in place before a new AtomicLong with the sum is returned, so the input
      // elements do not keep their original values.
      return new AtomicLong(entry1.addAndGet(entry2.get()));
    }
  }

  static class MultiplyingIntegerCollector implements Collector<Integer> {
    /**
     * Starts at the multiplicative identity 1 and is never reset; Integer products wrap on
     * overflow.
     */
    private Integer val = 1;

    @Override
    public Integer function(Integer arg) {
      val *= arg;
      return val;
    }

    @Override
    public Integer result() {
      return val;
    }
  }

  /**
   * Accepts only values strictly greater than minVal by compareTo; equal values are rejected.
   */
  static class GreaterThan<T extends Comparable<T>> implements UnaryPredicate<T> {
    private final T minVal;

    public GreaterThan(T minValue) {
      minVal = minValue;
    }

    @Override
    public boolean test(T obj) {
      return obj.compareTo(minVal) > 0;
    }
  }

  static class BigDecimalUlp implements UnaryFunction<BigDecimal, BigDecimal> {

    @Override
    public BigDecimal function(BigDecimal arg) {
      // One unit in the last place at the value's scale, e.g. 0.000001 for 1.100000.
      return arg.ulp();
    }
  }
}
