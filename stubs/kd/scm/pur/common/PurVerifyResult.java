// Replacement of the purchase verify result: the rejected entry ids and the message.
package kd.scm.pur.common;

import java.util.Collection;

public class PurVerifyResult {

    private final Collection<Long> data;

    private final String message;

    public PurVerifyResult(Collection<Long> data, String message) {
        this.data = data;
        this.message = message;
    }

    public Collection<Long> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
