package internal.org.apache.http.entity.mime.content;

/**
 * Parent of FileBody in this package; the mime type and charset handling come from httpmime's
 * AbstractContentBody.
 */
public abstract class AbstractContentBody extends org.apache.http.entity.mime.content.AbstractContentBody {

    public AbstractContentBody(final String mimeType) {
        super(mimeType);
    }
}
