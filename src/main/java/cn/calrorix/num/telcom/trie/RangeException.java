/*
 * Checked error thrown when a read would pass the end of the trie data, reporting the length, the
 * offset and, where given, the step size.
 */
package cn.calrorix.num.telcom.trie;

public final class RangeException extends Exception {

    RangeException(int len, int offset) {
      super("len:" + len + " off:" + offset);
    }

    RangeException(int len, int offset, int alen) {
      super("len:" + len + " off:" + offset + " inc:" + alen);
    }

    RangeException(String message) {
      super(message);
    }
  }
