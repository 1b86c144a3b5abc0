/*
 * Lets callers such as Dispatcher switch automatic font sizing and set its limits and placeholder
 * length through an interface.
 */
package tw.com.fenvavik.utilslib.widget.autoSize;

public interface IAutoSizeTextView
{
    boolean isAutoMode();

    void setAutoMode(boolean enable);

    int getMinTextSize();

    void setMinTextSize(int size);

    int getMaxTextSize();

    void setMaxTextSize(int size);

    void setTextLimit(int min, int max);

    int getAutoTextLength();

    void setAutoTextLength(int length);
}
