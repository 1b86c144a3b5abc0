package tw.com.fenvavik.utilslib.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotation interface of dimension unit.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DimensionUnit {
}
