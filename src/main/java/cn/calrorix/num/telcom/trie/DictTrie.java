/*
 * Holds the whole node area of one trie in memory and scans text against it. The constructor loads
 * it through the provider, and search retries the load while data is still null; load reads the
 * header, then exactly header.size node bytes. search walks the key one character at a time
 * through findNext, which asks findChild for a matching child and, on a miss, jumps to another
 * node named by the current one and retries. Value nodes reached on the way become DictWord
 * results.
 */
package cn.calrorix.num.telcom.trie;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class DictTrie extends AbstractTrie {

  /**
   * Returns at once when data is already set; otherwise the lock makes concurrent loads run one
   * after another. data is assigned last, only after the full read succeeds.
   */
  private void load() throws TrieFormatException, IOException {
    if (this.data != null) return;
    lock.lock();
    try (InputStream ri = provider.get()) {
      if (ri == null) throw new IllegalStateException("Input stream is null");
      readHeader(ri);
      final int RS = this.header.size;
      final byte[] dat = new byte[RS + 1];
      int read = 0;
      int len = 0;
      // read is added to len at the top of the next pass, so the loop ends on end of stream or
      // after a pass that asked for zero bytes. With size 10, one read of 10 is followed by a
      // zero-length read returning 0, leaving len at 10. A stream holding only 6 bytes stops with
      // len 6 and fails the check below.
      do {
        len += read;
        read = ri.read(dat, len, RS - len);
      } while (read > 0 && len < RS);
      if (len != RS)
        throw new TrieFormatException("Excepted len:" + RS + " actual len:" + read);
      this.dataLength = RS;
      this.data = dat;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Big-endian unsigned 3-byte read: bytes 00 01 00 give 256.
   */
  private int readInt24(int off) throws RangeException {
    if (off + 3 > dataLength) throw new RangeException(dataLength, off + 3);
    int v = 0;
    for (int i = 0; i < 3; i++) {
      v += ((int) data[off + i] & 0xff) << (2 - i) * 8;
    }
    return v;
  }

  /**
   * Returns the offset of loc's child whose character matches ch. Children lie back to back,
   * starting at loc plus the 24-bit offset that follows the children count, and readSkip steps
   * between them. A stored character 1 matches any digit and 2 any alphabetic character. With no
   * match it returns loc itself when loc's flag byte is 0, else -1.
   */
  private int findChild(int loc, char ch) throws TrieFormatException, RangeException {
    boolean isLeaf = (data[loc] & 0x80) != 0;
    // Distance from a node's start to the last byte of its character, used to check that the
    // character lies inside the data.
    int posChars = header.charset - 1;
    int posChildren = loc + header.charset + ((data[loc + header.charset] & 0xff) >>> indexBits);
    // Value nodes in version 2 have no children field and so no children.
    if (isVersion2() && isLeaf) {
    } else {
      int[] ary = readPacked(data, posChildren, dataLength);
      if (0 < ary[1]) {
        if (ary[1] > header.maxChildrenSize)
          throw new RangeException(
              "OutOfSize maxChildrenSize:" + header.maxChildrenSize + " size:" + ary[1]);
        int next = posChildren + ary[0];
        if (next + 1 >= dataLength) throw new RangeException(dataLength, next + 1);
        int len = readInt24(next);
        int i = loc + len;
        if (i + posChars >= dataLength) throw new RangeException(dataLength, i + posChars);
        for (int x = 0; x < ary[1]; x++) {
          if (i + posChars >= dataLength) throw new RangeException(dataLength, i + posChars);
          char cur = readChar(data, i);
          if ((cur == ch)
              || (cur == 1 && Character.isDigit(ch))
              || (cur == 2 && Character.isAlphabetic(ch))
              || cur == ch) {
            return i;
          }
          i += readSkip(data, i, dataLength);
        }
      }
    }
    if (data[loc] == 0) return loc;
    return -1;
  }

  /**
   * On a miss, the current node's first packed field says how far back to jump, and 0 jumps to
   * offset 0. It loops until findChild returns an offset, so it ends on a matching child or on a
   * node whose flag byte is 0.
   */
  private int findNext(int loc, char ch) throws TrieFormatException, RangeException {
    while (true) {
      int n = findChild(loc, ch);
      if (n < 0) {
        int ary[] = readPacked(data, loc + header.charset, dataLength);
        if (ary[1] == 0) {
          loc = 0;
        } else {
          loc = loc - ary[1];
        }
        continue;
      }
      return n;
    }
  }

  public DictTrie(AbstractTrie.StreamProvider provider)
          throws TrieFormatException, IOException {
      // Loads eagerly, so a bad stream surfaces as an exception from the constructor.
      if (provider == null) throw new IllegalStateException("StreamProvider is null");
      this.provider = provider;
      load();
    }

  private byte[] data;
  private int dataLength;
  private final StreamProvider provider;
  /**
   * Fair lock guarding only load; search reads data without it.
   */
  private final ReentrantLock lock = new ReentrantLock(true);

  @Override
  public final List<DictWord> search(String key) throws TrieFormatException, RangeException {
    // Load errors are printed, not thrown, and the method then returns null while data is still
    // unset.
    try {
        load();
      } catch (VersionException | IOException exception) {
        exception.printStackTrace();
      }
    if(data == null)return null;
    List<DictWord> words = new ArrayList<>();

    int loc = 0, index = 0;

    DictWord lastWord = null;

    final int length = key.length();

    for (; index < length; index++) {

      loc = findNext(loc, key.charAt(index));
      // The low 7 bits of the flag byte give the length of the match ending at this character; the
      // top bit marks a value node.
      byte s = data[loc];
      if (s == 0) {
        // 没找到
        if (lastWord != null) {
          addEntry(words, lastWord);
          lastWord = null;
        }
        continue;
      }
      // When the current match depth does not exceed the pending word's length, the current path
      // cannot extend that word, so it is emitted. Otherwise it stays pending until a longer match
      // replaces it or the path breaks.
      if (lastWord != null && (lastWord.end - lastWord.start >= (s & 0x7f))) {
        addEntry(words, lastWord);
        lastWord = null;
      }

      if ((data[loc] & 0x80) == 0) { // not last char:
        continue;
      }

      // Depth 3 at index 5 covers key characters 3 to 5, so start is 3 and end is 6.
      int start = index - (s & 0x7f) + 1, end = index + 1;
      int v = readValue(data, loc, dataLength);
      int subId = 0, wordId = -1;
      // nodeType 4 splits the value into a 24-bit id and an 8-bit type, 3 is all id, and 1 uses
      // the low byte as type. Other sizes leave id 0 and type -1.
      switch (header.nodeType) {
        case 4:
          subId = (v & 0xffffff);
          wordId = v >>> 24;
          break;
        case 3:
          subId = v;
          break;
        case 1:
          wordId = v & 0xff;
          break;
        case 0:
          subId = 0;
      }
      lastWord = new DictWord(subId, wordId, key, start, end);
    }
    // Emits the match still pending when the key ends.
    if (lastWord != null) {
      addEntry(words, lastWord);
    }
    return words;
  }
}
