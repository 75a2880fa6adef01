package wseemann.media.radio7.libs;

/**
 * The same HTTP GET as wseemann.media.radio's, which reads no Constants.
 */
public class JSONParser extends wseemann.media.radio.libs.JSONParser {
}
