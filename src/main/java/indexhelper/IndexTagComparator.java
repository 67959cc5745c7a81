package indexhelper;

import java.util.Comparator;

import indexbar.IndexItemBean;

/** Orders entries by index tag, "#" after every letter; entries of one tag keep their order. */
public final class IndexTagComparator implements Comparator<IndexItemBean> {
    public static final IndexTagComparator INSTANCE = new IndexTagComparator();

    @Override
    public int compare(IndexItemBean a, IndexItemBean b) {
        String tagA = a.getBaseIndexTag();
        String tagB = b.getBaseIndexTag();
        if (tagA.equals(tagB)) return 0;
        if (tagA.equals("#")) return 1;
        if (tagB.equals("#")) return -1;
        return tagA.compareTo(tagB);
    }
}
