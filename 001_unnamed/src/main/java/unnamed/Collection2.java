package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/** A tile of the sample tree of a scan result: the points it holds, its key, its level and its child tiles. */
public class Collection2 implements Iterable<Entry> {

    private final long key;
    private final int level;
    private final List<Entry> records = new ArrayList<>();
    private final List<Collection2> children = new ArrayList<>();

    public Collection2(long key, int level) {
        this.key = key;
        this.level = level;
    }

    public void add(Entry entry) {
        records.add(entry);
    }

    public void addChild(Collection2 child) {
        children.add(child);
    }

    @Override
    public Iterator<Entry> iterator() {
        return records.iterator();
    }

    /** @return the number of points of this tile */
    public int count() {
        return records.size();
    }

    /** @return the number of points of this tile and the tiles below it */
    public long getRecordCount() {
        long total = records.size();
        for (Collection2 child : children) total += child.getRecordCount();
        return total;
    }

    /** Drops the child tiles that hold no points. */
    public void prune() {
        children.removeIf(child -> child.getRecordCount() == 0);
    }

    /** Offers this tile, then, while the visitor answers true for a tile, the tiles below it. */
    public void visit(Predicate<Object> visitor) {
        if (visitor.test(this)) {
            for (Collection2 child : new ArrayList<>(children)) child.visit(visitor);
        }
    }

    /**
     * Offers the tiles in the order of the mode ({@link SortMode#LEVEL_BY_LEVEL}: a level after the other, else
     * as {@link #visit}); the tiles below a tile are offered only while the visitor answers true for it.
     */
    public void traverse(SortMode mode, Predicate<Object> visitor) {
        if (mode != SortMode.LEVEL_BY_LEVEL) {
            visit(visitor);
            return;
        }
        java.util.ArrayDeque<Collection2> queue = new java.util.ArrayDeque<>(List.of(this));
        while (!queue.isEmpty()) {
            Collection2 tile = queue.poll();
            if (visitor.test(tile))
                queue.addAll(tile.children);
        }
    }

    /** Frees the points of the tile once they were read. */
    public void release() {
        records.clear();
    }

    /** @return the level of the tile in the tree */
    public int getUnitNames() {
        return level;
    }

    public long getKeyValue() {
        return key;
    }
}
