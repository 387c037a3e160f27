#!/usr/bin/env python3
# Writes the bundled rule sets src/main/assets/ruleset/geosite-cn.srs and geoip-cn.srs that smart routing
# sends direct (RoutingStore.extractRuleSet, SingBoxConfig), in the tunnel core's binary rule-set format
# (sing-box "rule-set compile", version 2): "SRS", a version byte, then zlib of a uvarint rule count and the
# rules. Each file holds one rule: a few domain suffixes (a succinct trie of the reversed names) or IP ranges.
# Run from the project root: python3 scripts/ruleset.py
import ipaddress
import os
import struct
import zlib

DOMAIN_SUFFIXES = ['cn', 'baidu.com', 'qq.com', 'taobao.com', 'bilibili.com', '163.com']
IP_CIDRS = ['1.0.1.0/24', '1.0.2.0/23', '1.0.8.0/21', '36.96.0.0/11', '114.240.0.0/12', '223.5.5.0/24',
            '240e::/18']
VERSION = 2
ITEM_DOMAIN, ITEM_IP_CIDR, ITEM_FINAL = 2, 6, 0xFF


def uvarint(n):
    out = bytearray()
    while n >= 0x80:
        out.append(n & 0x7F | 0x80)
        n >>= 7
    return bytes(out + bytes([n]))


def words(bits):
    """A bitmap (list of set bit indexes, and its length in bits) as big-endian uint64 words, with its count."""
    idx, length = bits
    w = [0] * ((length + 63) // 64)
    for i in idx:
        w[i >> 6] |= 1 << (i & 63)
    return uvarint(len(w)) + b''.join(struct.pack('>Q', x) for x in w)


def domain_matcher(suffixes):
    # A suffix "x.y" is the key "y.x" + "\n" (the name and its subdomains), keys sorted bytewise; the trie is
    # laid out breadth first: a label per edge, a 0 bit per edge and a 1 bit closing each node, a leaf bit per node.
    keys = sorted(set(s[::-1] + '\n' for s in suffixes))
    leaves, labels, bitmap, pos = [], bytearray(), [], 0
    queue = [(0, len(keys), 0)]
    for node, (s, e, col) in enumerate(queue):
        if col == len(keys[s]):
            leaves.append(node)
            s += 1
        j = s
        while j < e:
            first = j
            while j < e and keys[j][col] == keys[first][col]:
                j += 1
            queue.append((first, j, col + 1))
            labels.append(ord(keys[first][col]))
            pos += 1
        bitmap.append(pos)
        pos += 1
    return (bytes([1]) + words((leaves, max(leaves) + 1)) + words((bitmap, pos))
            + uvarint(len(labels)) + bytes(labels))


def ip_set(cidrs):
    # Sorted, merged ranges (IPv4 first), each as its first and last address.
    nets = sorted((ipaddress.ip_network(c) for c in cidrs), key=lambda n: (n.version, int(n.network_address)))
    ranges = []
    for n in nets:
        lo, hi = n.network_address, n.broadcast_address
        if ranges and ranges[-1][1].version == lo.version and int(ranges[-1][1]) + 1 >= int(lo):
            ranges[-1][1] = max(ranges[-1][1], hi)
        else:
            ranges.append([lo, hi])
    out = bytes([1]) + struct.pack('>Q', len(ranges))
    for lo, hi in ranges:
        out += uvarint(len(lo.packed)) + lo.packed + uvarint(len(hi.packed)) + hi.packed
    return out


def rule_set(item, data):
    body = uvarint(1) + bytes([0, item]) + data + bytes([ITEM_FINAL, 0])   # one default rule, not inverted
    return b'SRS' + bytes([VERSION]) + zlib.compress(body, 9)


out = os.path.join('src', 'main', 'assets', 'ruleset')
os.makedirs(out, exist_ok=True)
for name, content in (('geosite-cn.srs', rule_set(ITEM_DOMAIN, domain_matcher(DOMAIN_SUFFIXES))),
                      ('geoip-cn.srs', rule_set(ITEM_IP_CIDR, ip_set(IP_CIDRS)))):
    with open(os.path.join(out, name), 'wb') as f:
        f.write(content)
    print('%s: %d bytes' % (name, len(content)))
