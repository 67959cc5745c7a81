package json;

import java.util.HashMap;

/**
 * The data of a bridge answer, sent to the mini app as a JSON object.
 */
public class ParamMap extends HashMap<String, Object> {
}
