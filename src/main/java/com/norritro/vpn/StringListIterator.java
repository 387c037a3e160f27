package com.norritro.vpn;

import io.nekohasekai.libbox.StringIterator;

import java.util.ArrayList;
import java.util.Iterator;

// 把 ArrayList<String> 适配为 libbox 的 StringIterator。
public final class StringListIterator implements StringIterator {
    public final ArrayList items;
    private final Iterator<String> iter;

    public StringListIterator(ArrayList items) {
        this.items = items;
        this.iter = items.iterator();
    }

    /** Copies a read-only list (for example the result of map) into the ArrayList this adapter keeps. */
    public StringListIterator(java.util.List<String> items) {
        this.items = new ArrayList<String>(items);
        this.iter = this.items.iterator();
    }

    @Override public final boolean hasNext() { return iter.hasNext(); }
    /**
     * len is always the full list size, however many items next has returned.
     */
    @Override public final int len()        { return items.size(); }
    /**
     * Throws NoSuchElementException past the end.
     */
    @Override public final String next()    { return iter.next(); }
}
