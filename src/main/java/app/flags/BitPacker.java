package app.flags;

import java.util.Arrays;

/**
 * Packs a pair of ints into one long (first in the high half, second in the low half) and looks
 * pairs up in a sorted table of such longs.
 */
public class BitPacker
{
  public static long pack(int first, int second)
  {
    // The mask keeps a negative second value from sign-extending over first. For example, pack(1,
    // -1) = 0x00000001FFFFFFFF.
    return ((long) first << 32) | (second & 0xFFFFFFFFL);
  }

  /**
   * A sorted copy of the packed pairs, as contains expects.
   */
  public static long[] toArray(long[] packed)
  {
    // The input is left unsorted. Duplicates are kept.
    long[] table = Arrays.copyOf(packed, packed.length);
    Arrays.sort(table);
    return table;
  }

  /**
   * The table must come from toArray or be sorted some other way, because binarySearch on an
   * unsorted array gives undefined results.
   */
  public static boolean contains(long[] table, int first, int second)
  {
    return Arrays.binarySearch(table, pack(first, second)) >= 0;
  }
}
