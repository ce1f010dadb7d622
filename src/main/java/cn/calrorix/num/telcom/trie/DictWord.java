/*
 * Records one dictionary match: its id, its type and the half-open range [start, end) of key that
 * it covers. compareTo orders matches by start, then by end, and toString shows the matched
 * substring.
 */
package cn.calrorix.num.telcom.trie;

public final class DictWord implements Comparable {

    @Override
    public final int compareTo(Object other) {
      DictWord o = (DictWord) other;
      if (o == null) return 1;
      int a = this.start - o.start;
      if (a == 0) {
        a = this.end - o.end;
      }
      return a;
    }

    final int id;
    public final int type;
    public final int start;
    public final int end;
    final String key;
    DictWord (int id, int type, String key, int start, int end) {
      this.id = id;
      this.type = type;
      this.start = start;
      this.end = end;
      this.key = key;
    }

    @Override
    public final String toString() {
      return "DictWord{"
          + "id="
          + id
          + ", type="
          + type
          + ", key='"
          + (key == null ? "" : key.substring(start, end))
          + '\''
          + ", start="
          + start
          + ", end="
          + end
          + '}';
    }
  }
