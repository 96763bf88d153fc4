/*
 * Holds a fixed table of 57 packed pairs, built once when the class loads, and answers membership
 * queries against it. The static block packs each pair of ints with BitPacker.pack into a
 * temporary long array. It then hands that array to BitPacker.toArray, whose result is the class's
 * only state. isFlagSet forwards both of its arguments, in order, to BitPacker.contains on that
 * stored result.
 */
package app.flags;

public class DisplayOptions
{
  /**
   * Set exactly once, in the static block below. It is private and final, and no code here writes
   * into it afterwards.
   */
  private static final long[] flagWords;
  
  static
  {
    // The array length must match the assignments below, where index 56 is the last slot written.
    // Adding a pair means growing this size and adding a new index. Several first values repeat
    // with different second values, and the pair stored at index 56 is the same as the one at
    // index 12.
    long[] words = new long[57];
    // The same local is reused for every pair, and each pack result is stored in its slot before
    // the next call overwrites it.
    long l = BitPacker.pack(1189, 16423);
    words[0] = l;
    l = BitPacker.pack(1659, 8963);
    words[1] = l;
    l = BitPacker.pack(1659, 1211);
    words[2] = l;
    l = BitPacker.pack(1659, 4660);
    words[3] = l;
    l = BitPacker.pack(1659, 43680);
    words[4] = l;
    l = BitPacker.pack(1659, 43682);
    words[5] = l;
    l = BitPacker.pack(1659, 1553);
    words[6] = l;
    l = BitPacker.pack(1659, 1554);
    words[7] = l;
    l = BitPacker.pack(1659, 1545);
    words[8] = l;
    l = BitPacker.pack(1659, 13082);
    words[9] = l;
    l = BitPacker.pack(1659, 775);
    words[10] = l;
    l = BitPacker.pack(1659, 1123);
    words[11] = l;
    l = BitPacker.pack(1367, 8200);
    words[12] = l;
    l = BitPacker.pack(1351, 8200);
    words[13] = l;
    l = BitPacker.pack(1211, 2563);
    words[14] = l;
    l = BitPacker.pack(1211, 2574);
    words[15] = l;
    l = BitPacker.pack(1390, 20483);
    words[16] = l;
    l = BitPacker.pack(1390, 20484);
    words[17] = l;
    l = BitPacker.pack(3770, 4224);
    words[18] = l;
    l = BitPacker.pack(3770, 8320);
    words[19] = l;
    l = BitPacker.pack(3575, 1568);
    words[20] = l;
    l = BitPacker.pack(1412, 45056);
    words[21] = l;
    l = BitPacker.pack(9336, 8200);
    words[22] = l;
    l = BitPacker.pack(5203, 16422);
    words[23] = l;
    l = BitPacker.pack(1841, 1320);
    words[24] = l;
    l = BitPacker.pack(24969, 8296);
    words[25] = l;
    l = BitPacker.pack(4599, 735);
    words[26] = l;
    l = BitPacker.pack(1256, 32769);
    words[27] = l;
    l = BitPacker.pack(4597, 1);
    words[28] = l;
    l = BitPacker.pack(4597, 3);
    words[29] = l;
    l = BitPacker.pack(4597, 4);
    words[30] = l;
    l = BitPacker.pack(4597, 5);
    words[31] = l;
    l = BitPacker.pack(1861, 1);
    words[32] = l;
    l = BitPacker.pack(1931, 4660);
    words[33] = l;
    l = BitPacker.pack(4277, 44144);
    words[34] = l;
    l = BitPacker.pack(1947, 39);
    words[35] = l;
    l = BitPacker.pack(1043, 8449);
    words[36] = l;
    l = BitPacker.pack(3669, 4363);
    words[37] = l;
    l = BitPacker.pack(1841, 8195);
    words[38] = l;
    l = BitPacker.pack(1293, 599);
    words[39] = l;
    l = BitPacker.pack(1423, 38688);
    words[40] = l;
    l = BitPacker.pack(4598, 8193);
    words[41] = l;
    l = BitPacker.pack(1962, 42);
    words[42] = l;
    l = BitPacker.pack(1453, 4026);
    words[43] = l;
    l = BitPacker.pack(21362, 8963);
    words[44] = l;
    l = BitPacker.pack(1008, 2873);
    words[45] = l;
    l = BitPacker.pack(1008, 12601);
    words[46] = l;
    l = BitPacker.pack(1008, 12857);
    words[47] = l;
    l = BitPacker.pack(1008, 13604);
    words[48] = l;
    l = BitPacker.pack(1208, 1313);
    words[49] = l;
    l = BitPacker.pack(1208, 1314);
    words[50] = l;
    l = BitPacker.pack(1356, 1079);
    words[51] = l;
    l = BitPacker.pack(4525, 1);
    words[52] = l;
    l = BitPacker.pack(2915, 25904);
    words[53] = l;
    l = BitPacker.pack(2956, 8963);
    words[54] = l;
    l = BitPacker.pack(4362, 4432);
    words[55] = l;
    l = BitPacker.pack(1367, 8200);
    words[56] = l;
    // The packed words pass through BitPacker.toArray rather than being stored directly, so
    // isFlagSet searches that method's result, not this array.
    flagWords = BitPacker.toArray(words);
  }

  /**
   * The arguments go to BitPacker.contains in the same order the pairs were given to
   * BitPacker.pack above.
   */
  public static boolean isFlagSet(int first, int second)
  {
    return BitPacker.contains(flagWords, first, second);
  }
}
