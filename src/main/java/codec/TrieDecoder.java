package codec;

import cn.calrorix.num.telcom.trie.AbstractTrie;

/**
 * Node decoder of the trie file versions 1 to 3; their nodes need no decoding beyond the header.
 */
public final class TrieDecoder implements AbstractTrie.Decoder {
}
