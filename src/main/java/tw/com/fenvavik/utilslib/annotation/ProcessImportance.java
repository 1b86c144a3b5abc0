package tw.com.fenvavik.utilslib.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotation interface of the importance of the process.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ProcessImportance {
}
