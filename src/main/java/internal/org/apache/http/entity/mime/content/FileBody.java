/*
 * Wraps a file on disk as a multipart content body. The constructors settle the MIME type, the
 * file name reported for the part and an optional charset, and writeTo streams the file's bytes
 * into the output when the part is written. The length is read from the file on each call, so it
 * gives the file's size at that moment, not at construction.
 */
package internal.org.apache.http.entity.mime.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

public class FileBody extends AbstractContentBody {

    private final File file;
    private final String fileName;
    private final String charset;

    public FileBody(final File file) {
        // Defaults to a generic binary MIME type, no charset, and the file's own name as the
        // part's filename.
        this(file, "application/octet-stream");
    }

    public FileBody(final File file, final String mimeType) {
        this(file,
                mimeType,
                null);
    }

    public FileBody(final File file, final String mimeType, final String charset) {
        this(file, null, mimeType, charset);
    }

    public FileBody(final File file, final String filename, final String mimeType,
                    final String charset) {
        // The null check comes after super because the superclass call must be the first
        // statement.
        super(mimeType);
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
        if (filename != null) {
            this.fileName = filename;
        } else {
            // With no filename given, the part reports the last path segment, e.g.
            // "/sdcard/a/photo.jpg" gives "photo.jpg".
            this.fileName = file.getName();
        }
        this.charset = charset;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // A fresh input stream is opened on each call and closed in finally; the caller's output
        // stream is flushed but left open.
        InputStream in = new FileInputStream(this.file);
        try {
            byte[] tmp = new byte[4096];
            int l;
            while ((l = in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * Returns the filename.
     *
     * @return the filename
     */
    @Override
    public String getFilename() {
        return fileName;
    }

    @Override
    public String getCharset() {
        return this.charset;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        // java.io.File.length returns 0 for a file that does not exist.
        return this.file.length();
    }

    public InputStream getInputStream() throws FileNotFoundException {
        // Each call opens a new stream, which the caller must close.
        return new FileInputStream(file);
    }

    public File getFile() {
        return this.file;
    }

}
