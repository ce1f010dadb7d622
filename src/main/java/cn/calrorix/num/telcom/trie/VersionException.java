/*
 * Unchecked error raised by readHeader for a version other than 1, 2 or 3.
 */
package cn.calrorix.num.telcom.trie;

public final class VersionException extends IllegalStateException {

    VersionException(int version) {
      super("Version:" + version + " not in [1,3]");
    }
  }
