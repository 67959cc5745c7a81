package imageselect;

import java.util.ArrayList;

/**
 * Outcome of ImageSelectProxy.imageSelect.
 */
public interface ImageSelectCallback {
    /** File paths of the chosen images, at least one. */
    void onSelected(ArrayList<String> data);

    void onCancel();

    /** A permission the picker asked for was granted; isFirst when granted just now. */
    void onAuthorized(boolean isFirst);
}
