package indexbar;

/**
 * An entry of an indexed list: the tag it is grouped under and the pinyin its tag is taken from.
 */
public abstract class IndexItemBean {
    private String baseIndexTag;
    private String baseIndexPinyin;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

    public boolean isNeedToPinyin() {
        return true;
    }

    /** The text the tag is taken from. */
    public abstract String getTarget();

    /** The text the entry shows and is searched by. */
    public abstract String getValue();
}
