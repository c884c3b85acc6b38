/*
 * Put-to-queue request that adds no fields; receivers can tell it apart only by its class.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicReqOfferFirst extends BasicReqPutToQueue {
    private static final long serialVersionUID = 1L;

    public BasicReqOfferFirst(String requestKey, String name, Serializable value) {
        super(requestKey, name, value);
    }
}
