/*
 * Decodes a compact byte-encoded trie. readHeader parses the stream header and, from its version,
 * sets how many low bits of a packed field's first byte carry value bits. The other helpers use
 * those settings to read single nodes out of a byte array. Each node starts with a flag byte whose
 * top bit marks a value node, followed by its character bytes, a packed field, a children field,
 * and nodeType value bytes on value nodes. readHeader must run before any other helper, since all
 * of them read header and indexBits; subclasses load the array and implement search over it.
 */
package cn.calrorix.num.telcom.trie;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class AbstractTrie {

  /**
   * When set, readHeader prints the resource version to standard output.
   */
  public static volatile boolean debug = false;

  /**
   * Supplies the encoded trie; DictTrie asks for a new stream on each load attempt and closes it
   * afterwards.
   */
  public interface StreamProvider {
    InputStream get();
  }

  /**
   * Values read by readHeader; the defaults stand until it runs.
   */
  static final class Header {

    int version = 3;
    int size;
    int total;
    int depth;
    int maxChildrenSize;
    /**
     * Number of big-endian value bytes on value nodes; 0 means nodes carry no value and readValue
     * returns 0.
     */
    int nodeType = 0;
    /**
     * Upper bound readSkip enforces on one node's encoded length.
     */
    int maxSkip;
    /**
     * Bytes taken by the flag byte plus the character: 2 gives a one-byte character, any other
     * value a two-byte big-endian one.
     */
    int charset = 3;

    @Override
    public final String toString() {
      return "Header{"
          + "version="
          + version
          + ", size="
          + size
          + ", total="
          + total
          + ", depth="
          + depth
          + ", maxChildrenSize="
          + maxChildrenSize
          + ", nodeType="
          + nodeType
          + ", maxSkip="
          + maxSkip
          + ", charset="
          + charset
          + '}';
    }
  }

  public interface Decoder {}

  protected static void addEntry(List<DictWord> list, DictWord dw) {
    list.size();
    list.add(dw);
  }

  /**
   * Reads the character stored right after the flag byte at i; with charset 3, bytes 0x00 0x41
   * after the flag give 'A'.
   */
  protected final char readChar(byte[] r, int i) {
    return header.charset == 2
        ? (char) (r[i + 1] & 0xff)
        : (char) (((r[i + 1] & 0xff) << 8) + (r[i + 2] & 0xff));
  }

  /**
   * Reads the fields in a fixed order as big-endian values, and sets indexBits, indexMask and
   * maxIndex from the version before any node is read.
   */
  protected final void readHeader(InputStream ri) throws TrieFormatException, IOException {
    // DataInputStream does not buffer, so the caller can keep reading node bytes from ri right
    // after the header.
    DataInputStream r = ri instanceof DataInputStream ? (DataInputStream) ri : new DataInputStream(ri);
    this.header.version = r.readInt();
    if (debug) {
      System.out.println(
          "Unitre resouce version:" + this.header.version + " code version:3");
    }
    // Version 1 splits a packed field's first byte into two length bits and six value bits, while
    // versions 2 and 3 use three and five. Any other version aborts with the unchecked
    // VersionException.
    switch (this.header.version) {
      case 1:
        this.maxIndex = 4194303;
        this.indexBits = 6;
        this.indexMask = 63;
        this.decoder = new codec.TrieDecoder();
        break;
      case 2:
      case 3:
        this.maxIndex = 0x1fffffff;
        this.indexBits = 5;
        this.indexMask = 31;
        this.decoder = new codec.TrieDecoder();
        break;
      default:
        throw new VersionException(this.header.version);
    }

    this.header.size = r.readInt();
    // Rejects a node area larger than the version's maxIndex before DictTrie allocates size + 1
    // bytes for it.
    if (this.header.size > this.maxIndex) throw new TrieFormatException("data out of size," + this.header.size);
    this.header.total = r.readInt();
    this.header.depth = r.readByte();
    this.header.maxChildrenSize = r.readInt();
    this.header.nodeType = r.readByte();
    this.header.maxSkip = r.readByte();
    // Version-1 streams carry no charset byte, so the default of 3 stays.
    if (this.header.version > 1) {
      this.header.charset = r.readByte();
    }
  }

  protected final Header header = new Header();

  protected int indexBits;
  protected int indexMask;
  protected int maxIndex;
  protected Decoder decoder;

  /**
   * Only version 2 omits the children field on value nodes; readValue, readSkip and findChild
   * branch on this.
   */
  protected final boolean isVersion2() {
    return this.header.version == 2;
  }

  /**
   * Decodes a variable-length big-endian field and returns {size, value}. The first byte's bits
   * above indexBits give its total byte count, its low indexBits bits are the value's top bits,
   * and each further byte is shifted in. With indexBits 5, bytes 0x41 0x23 give size 2 and value
   * (1 << 8) | 0x23 = 291.
   */
  protected final int[] readPacked(byte[] r, int offset, int len) throws RangeException {
    if (offset >= len) throw new RangeException(len, offset);
    int size = (r[offset] & 0xff) >>> indexBits;

    if (offset + size > len) throw new RangeException(len, offset, size);
    int l = r[offset] & indexMask;
    offset++;
    for (int i = 1; i < size; i++, offset++) {
      l <<= 8;
      l = l | (r[offset] & 0xff);
    }
    return new int[] {size, l};
  }

  /**
   * Walks past the character bytes and the first packed field. Except in version 2, it also skips
   * the children field: its bytes, plus 3 more when its low bits are nonzero. It then joins
   * nodeType bytes big-endian, so nodeType 3 with bytes 01 02 03 gives 0x010203.
   */
  protected final int readValue(byte[] r, int pos, int len) throws RangeException {
    if ((r[pos] & 0x80) == 0 || header.nodeType == 0) // no data
    return 0;
    pos += header.charset;
    if (pos >= len) throw new RangeException(len, pos);
    pos += (r[pos] & 0xff) >>> indexBits;
    if (pos >= len) throw new RangeException(len, pos);
    if (!isVersion2()) {
      int i = ((r[pos] & 0xff) >>> indexBits);
      if ((r[pos] & indexMask) > 0) {
        pos += 3;
      }
      pos += i;
    }
    if (pos + header.nodeType > len) throw new RangeException(len, pos, header.nodeType);
    int y = 0;
    for (int i = 0; i < header.nodeType; i++) {
      y |= (r[pos + i] & 0xff) << (header.nodeType - i - 1) * 8;
    }
    return y;
  }

  /**
   * Returns the encoded length of the node at pos, which findChild adds to step from one sibling
   * to the next. The walk matches readValue's, plus the value bytes. With charset 3, a one-byte
   * first field, children byte 0x41 under indexBits 5 and nodeType 3, a value node outside version
   * 2 measures 3+1+2+3+3 = 12.
   */
  protected final int readSkip(byte[] r, int pos, int len) throws TrieFormatException, RangeException {
    boolean isLeaf = (r[pos] & 0x80) != 0;
    int offset = pos + header.charset;
    if (offset >= len) throw new RangeException(len, pos, header.charset);
    int skip = this.header.charset + ((r[offset] & 0xff) >>> indexBits);
    offset = pos + skip;
    if (offset >= len) throw new RangeException(len, pos, skip);
    if (!isVersion2() || !isLeaf) {
      int i = ((r[offset] & 0xff) >>> indexBits);
      if ((r[offset] & indexMask) > 0) {
        skip += 3;
      }
      skip += i;
    }
    if (isLeaf) {
      skip += header.nodeType; // skip value bytes
    }
    if (skip > this.header.maxSkip)
      throw new TrieFormatException("skip:" + skip + " maxSkip:" + header.maxSkip);
    return skip;
  }

  @Override
  public String toString() {
    return "Trie{" + "header=" + header + '}';
  }

  public abstract List<DictWord> search(String word) throws TrieFormatException,RangeException;
}
