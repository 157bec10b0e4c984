/*
 * Source-only annotation whose constants are the MIME types TimShare accepts; they also serve as
 * its switch labels.
 */
package tim;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface ShareContentType {
    String TEXT = "text/plain";
    String IMAGE = "image/*";
    String AUDIO = "audio/*";
    String VIDEO = "video/*";
    String FILE = "*/*";
}
