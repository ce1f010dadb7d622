/*
 * Checked error for trie header or node contents that are inconsistent.
 */
package cn.calrorix.num.telcom.trie;

public final class TrieFormatException extends Exception {

    TrieFormatException(String error) {
      super(error);
    }
  }
